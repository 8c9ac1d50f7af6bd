package com.newland.me.command.common;

import java.util.Date;

/**
 * 设置设备日期时间，同 {@link com.newland.me.command.device.SetDeviceDateCommand}
 */
public class SetDeviceDateCommand extends com.newland.me.command.device.SetDeviceDateCommand {
    public SetDeviceDateCommand(Date date) {
        super(date);
    }
}
