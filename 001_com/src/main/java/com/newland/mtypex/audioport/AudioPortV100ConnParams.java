package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

/**
 * 音频口连接参数
 */
public class AudioPortV100ConnParams implements DeviceConnParams {
	public DeviceConnType getConnectType() {
		return DeviceConnType.AUDIOV100;
	}
}
