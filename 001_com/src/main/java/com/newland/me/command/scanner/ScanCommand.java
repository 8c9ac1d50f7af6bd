package com.newland.me.command.scanner;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.common.Const;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;
import com.newland.mtypex.request.PendingRequest;

import java.nio.charset.Charset;

/**
 * 扫码：2字节超时秒数；终端扫到条码后应答，应答带变长条码内容（GBK）。可取消
 */
@CommandDefinition(code = {(byte) 0x21, (byte) 0x01}, response = ScanCommand.Response.class)
public class ScanCommand extends PendingRequest<ScanCommand.Response> {
    @CommandField(description = "超时时间（秒）", index = 0, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int timeoutSeconds;

    public ScanCommand(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "条码", index = 1, maxLength = 1024, codec = BytesCodec.class)
        private byte[] barcode;

        public String getAnswerCode() {
            return answerCode;
        }

        /** 条码内容，应答不带条码时为null */
        public String getBarcode() {
            return barcode == null ? null : new String(barcode, Charset.forName(Const.DEFAULT_CHARSET));
        }
    }
}
