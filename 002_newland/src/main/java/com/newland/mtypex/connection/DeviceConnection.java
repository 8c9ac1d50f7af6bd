package com.newland.mtypex.connection;

import com.newland.mtypex.channel.DeviceChannel;

/**
 * 到终端的链路，同 {@link DeviceChannel}
 */
public interface DeviceConnection extends DeviceChannel {
}
