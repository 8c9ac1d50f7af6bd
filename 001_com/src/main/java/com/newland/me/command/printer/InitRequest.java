package com.newland.me.command.printer;

import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 初始化打印机，无数据
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x01}, response = InitRequest.Response.class)
public class InitRequest extends AbstractCommand<InitRequest.Response> {

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
