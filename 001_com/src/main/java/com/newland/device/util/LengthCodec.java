package com.newland.device.util;

import com.newland.mtype.util.ISOUtils;

/**
 * BCD长度域
 */
public final class LengthCodec {
	private LengthCodec() {
	}

	/** 例如 {0x00, 0x12} 取4位得12 */
	public static int decodeLength(byte[] bytes, int digits) {
		return Integer.parseInt(ISOUtils.hexString(bytes).substring(0, digits));
	}
}
