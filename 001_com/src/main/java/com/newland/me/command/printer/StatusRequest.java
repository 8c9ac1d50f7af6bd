package com.newland.me.command.printer;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读打印机状态，无数据；应答带1字节状态码（见 {@link PrinterStatus}）
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x02}, response = StatusRequest.Response.class)
public class StatusRequest extends AbstractCommand<StatusRequest.Response> {

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "打印机状态", index = 1, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
        private byte status;

        public PrinterStatus getStatus() {
            return PrinterStatus.fromCode(status);
        }
    }
}
