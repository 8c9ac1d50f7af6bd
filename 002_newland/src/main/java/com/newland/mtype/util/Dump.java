package com.newland.mtype.util;

/**
 * 十六进制输出
 */
public final class Dump {
	private Dump() {
	}

	public static String getHexDump(byte[] data) {
		return data == null ? "null" : ISOUtils.hexString(data);
	}

	public static String toHexString(byte[] data) {
		return getHexDump(data);
	}
}
