package com.newland.me.command.common;

/**
 * 电源控制，同 {@link com.newland.me.command.device.PowerCommand}；休眠、关机、重启由其静态方法构造
 */
public class PowerCommand extends com.newland.me.command.device.PowerCommand {
    protected PowerCommand(byte mode) {
        super(mode);
    }
}
