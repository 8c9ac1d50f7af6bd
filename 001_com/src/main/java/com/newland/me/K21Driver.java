package com.newland.me;

import android.content.Context;

import com.newland.device.CommandChannel;
import com.newland.device.K21DeviceChannel;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;

/**
 * K21/N900驱动：连上安全模块的本地socket，建出K21终端。
 */
public class K21Driver implements DeviceDriver {
	public Device connect(Context context, DeviceConnParams params) throws Exception {
		CommandChannel channel = CommandChannel.getInstance(context);
		channel.connect();
		return new K21Device(new K21DeviceChannel(channel));
	}
}
