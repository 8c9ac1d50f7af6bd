package com.newland.me;

import com.newland.mtypex.channel.DeviceChannel;

/**
 * 取消当前链路上正在执行的指令；当前链路是最近建立的设备所用的链路
 */
public final class CommandCanceller {
    private static volatile DeviceChannel channel;

    private CommandCanceller() {
    }

    /**
     * 登记新建设备所用的链路
     */
    static void attach(DeviceChannel deviceChannel) {
        channel = deviceChannel;
    }

    /**
     * 取消正在执行的指令，它以用户取消返回
     */
    public static void cancel() {
        DeviceChannel running = channel;
        if (running != null) {
            running.cancel();
        }
    }
}
