package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.channel.DeviceChannel;
import com.newland.mtypex.core.ConnectionParams;

/**
 * ME3x驱动：按连接参数（音频口、蓝牙等）打开链路，按产品ID建出ME30或ME3x终端。
 */
public class ME3xDriver implements DeviceDriver {
	public Device connect(Context context, DeviceConnParams params) throws Exception {
		DeviceChannel channel;
		if (params instanceof AudioPortV100ConnParams) {
			channel = ((AudioPortV100ConnParams) params).openConnection(context);
		} else if (params instanceof ConnectionParams) {
			channel = ((ConnectionParams) params).openConnection();
		} else {
			throw new UnsupportedOperationException("no link for " + params.getConnectType());
		}
		AbstractMESeriesDevice device = new ME3xDevice(channel);
		if (device.getDeviceInfo().getPID() == DeviceType.ME30) {
			return new ME30Device(channel);
		}
		return device;
	}
}
