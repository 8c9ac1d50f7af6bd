package com.newland.me.command.printer;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 走纸：1字节走纸方式，2字节行数
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x03}, response = PaperThrowRequest.Response.class)
public class PaperThrowRequest extends AbstractCommand<PaperThrowRequest.Response> {
    @CommandField(description = "走纸方式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte throwType;

    @CommandField(description = "行数", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int lines;

    public PaperThrowRequest(ThrowType throwType, int lines) {
        this.throwType = throwType.getCode();
        this.lines = lines;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
