package com.newland.me.command.common;

import com.newland.me.command.device.GetDeviceDateCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读设备日期时间，同 {@link GetDeviceDateCommand}
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x02}, response = DeviceDateCommand.DeviceDateResponse.class)
public class DeviceDateCommand extends GetDeviceDateCommand {

    /**
     * 读日期时间应答
     */
    @ResponseDefinition
    public static class DeviceDateResponse extends GetDeviceDateResult {
    }
}
