package com.newland.me.command.common;

import com.newland.me.command.device.SetParamsCommand;

/**
 * 设置设备参数，同 {@link SetParamsCommand}
 */
public class SetDeviceParamsCommand extends SetParamsCommand {
    public SetDeviceParamsCommand(byte[] tlv) {
        super(tlv);
    }
}
