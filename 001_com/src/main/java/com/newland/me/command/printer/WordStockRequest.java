package com.newland.me.command.printer;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置打印字库：1字节字库编码
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x04}, response = WordStockRequest.Response.class)
public class WordStockRequest extends AbstractCommand<WordStockRequest.Response> {
    @CommandField(description = "字库", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte wordStock;

    public WordStockRequest(WordStockType wordStockType) {
        this.wordStock = wordStockType.getCode();
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
