package com.newland.me.command.printer;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 打印：1字节打印方式（'Z' GBK文字，'M' 点阵位图，0x4A 脚本），其后为变长的打印内容。
 * 应答码给出打印结果（见 {@link PrinterResult}）
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x08}, response = PrintTextRequest.Response.class)
public class PrintTextRequest extends AbstractCommand<PrintTextRequest.Response> {
    @CommandField(description = "打印方式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private byte mode;

    @CommandField(description = "打印内容", index = 1, maxLength = 9000, codec = BytesCodec.class)
    private byte[] data;

    /**
     * @param mode    打印方式
     * @param context 打印上下文，目前不占报文字段
     * @param data    打印内容
     */
    public PrintTextRequest(byte mode, PrintContext context, byte[] data) {
        this.mode = mode;
        this.data = data;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        public PrinterResult getResult() {
            return PrinterResult.fromAnswerCode(answerCode);
        }
    }
}
