package com.newland.me.command.device;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.Date;

/**
 * 设置设备日期时间，指令码0x1D 0x03。请求：7字节BCD日期时间YYYYMMDDhhmmss；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x03}, response = SetDeviceDateCommand.Response.class)
public class SetDeviceDateCommand extends AbstractCommand<SetDeviceDateCommand.Response> {

    @CommandField(description = "日期时间", index = 0, maxLength = 7, fixedLength = 7, codec = GetDeviceDateCommand.DateCodec.class)
    private Date date;

    @ResponseDefinition
    public static class Response extends AbstractResponse {

    }

    public SetDeviceDateCommand(Date date) {
        this.date = date;
    }
}
