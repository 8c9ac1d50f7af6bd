package com.newland.me.command.printer;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置打印密度：1字节密度
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x06}, response = DensityRequest.Response.class)
public class DensityRequest extends AbstractCommand<DensityRequest.Response> {
    @CommandField(description = "打印密度", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private int density;

    public DensityRequest(int density) {
        this.density = density;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
