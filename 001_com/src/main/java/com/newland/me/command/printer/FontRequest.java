package com.newland.me.command.printer;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置字体：文字类别、作用范围、字体大小各1字节
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x07}, response = FontRequest.Response.class)
public class FontRequest extends AbstractCommand<FontRequest.Response> {
    @CommandField(description = "文字类别", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte literalType;

    @CommandField(description = "作用范围", index = 1, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte fontScope;

    @CommandField(description = "字体大小", index = 2, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte fontType;

    public FontRequest(LiteralType type, FontSettingScope fontScope, FontType fontType) {
        this.literalType = type.getCode();
        this.fontScope = fontScope.getCode();
        this.fontType = fontType.getCode();
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
