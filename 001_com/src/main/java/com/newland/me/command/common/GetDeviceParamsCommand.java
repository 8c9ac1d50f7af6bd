package com.newland.me.command.common;

import com.newland.me.command.device.GetParamsCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读设备参数，同 {@link GetParamsCommand}
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x04}, response = GetDeviceParamsCommand.DeviceParamsResponse.class)
public class GetDeviceParamsCommand extends GetParamsCommand {

    /**
     * 读参数应答
     */
    @ResponseDefinition
    public static class DeviceParamsResponse extends GetParamsResult {
    }

    public GetDeviceParamsCommand(int... tags) {
        super(tags);
    }
}
