package com.newland.me.command.printer;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置行间距：1字节点数
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x05}, response = LineSpaceRequest.Response.class)
public class LineSpaceRequest extends AbstractCommand<LineSpaceRequest.Response> {
    @CommandField(description = "行间距", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private int space;

    public LineSpaceRequest(int space) {
        this.space = space;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
