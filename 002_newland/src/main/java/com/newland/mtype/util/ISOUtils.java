package com.newland.mtype.util;

import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * 编码工具：十六进制、BCD、整数
 */
public final class ISOUtils {
	private ISOUtils() {
	}

	public static byte[] hex2byte(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static String hexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * @param value      数值
	 * @param digits     BCD位数，两位一字节
	 * @param padLeft    位数为奇数时是否在左边补0
	 */
	public static byte[] intToBCD(int value, int digits, boolean padLeft) {
		return str2bcd(padleft(Integer.toString(value), digits, '0'), padLeft);
	}

	/**
	 * 4字节整数
	 *
	 * @param bigEndian 高位在前
	 */
	public static byte[] intToBytes(int value, boolean bigEndian) {
		byte[] out = new byte[4];
		for (int i = 0; i < 4; i++) {
			out[bigEndian ? 3 - i : i] = (byte) (value >> (8 * i));
		}
		return out;
	}

	public static byte[] str2bcd(String digits, boolean padLeft) {
		if (digits.length() % 2 != 0) {
			digits = padLeft ? "0" + digits : digits + "0";
		}
		byte[] out = new byte[digits.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (Character.digit(digits.charAt(2 * i), 16) << 4
					| Character.digit(digits.charAt(2 * i + 1), 16));
		}
		return out;
	}

	public static String padleft(String s, int length, char pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < length; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	public static EmvPackager newEmvPackager() {
		return new EmvPackager();
	}
}
