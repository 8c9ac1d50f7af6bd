package com.newland.device.util;

import com.newland.mtype.util.ISOUtils;

/**
 * 十六进制输出
 */
public final class HexDump {
	private HexDump() {
	}

	public static String toHexString(byte[] data) {
		return ISOUtils.hexString(data);
	}
}
