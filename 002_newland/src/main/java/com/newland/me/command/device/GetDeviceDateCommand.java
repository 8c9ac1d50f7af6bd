package com.newland.me.command.device;

import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 读设备日期时间，指令码0x1D 0x02。请求无数据；应答："00" + 7字节BCD日期时间YYYYMMDDhhmmss。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x02}, response = GetDeviceDateCommand.GetDeviceDateResult.class)
public class GetDeviceDateCommand extends AbstractCommand<GetDeviceDateCommand.GetDeviceDateResult> {

    /**
     * 读日期时间应答
     */
    @ResponseDefinition
    public static class GetDeviceDateResult extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "日期时间", index = 1, maxLength = 7, fixedLength = 7, codec = DateCodec.class)
        private Date date;

        public Date getDate() {
            return date;
        }
    }

    /**
     * 日期时间与7字节BCD（YYYYMMDDhhmmss）互转
     */
    public static class DateCodec implements FieldCodec {
        private static final String PATTERN = "yyyyMMddHHmmss";

        @Override
        public byte[] encode(Object value) throws Exception {
            return ISOUtils.str2bcd(new SimpleDateFormat(PATTERN, Locale.US).format((Date) value), false);
        }

        @Override
        public Object decode(byte[] data, int start, int length) throws Exception {
            byte[] bcd = new byte[length];
            System.arraycopy(data, start, bcd, 0, length);
            return new SimpleDateFormat(PATTERN, Locale.US).parse(ISOUtils.hexString(bcd));
        }
    }
}
