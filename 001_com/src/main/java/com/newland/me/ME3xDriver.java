package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtypex.channel.DeviceChannel;
import com.newland.mtypex.core.ConnectionParams;

/**
 * ME3x驱动：按连接参数（蓝牙等）打开链路，按产品ID建出ME30或ME3x终端。
 */
public class ME3xDriver implements DeviceDriver {
	public Device connect(Context context, DeviceConnParams params) throws Exception {
		if (!(params instanceof ConnectionParams)) {
			throw new UnsupportedOperationException("no link for " + params.getConnectType());
		}
		DeviceChannel channel = ((ConnectionParams) params).openConnection();
		AbstractMESeriesDevice device = new ME3xDevice(channel);
		if (device.getDeviceInfo().getPID() == DeviceType.ME30) {
			return new ME30Device(channel);
		}
		return device;
	}
}
