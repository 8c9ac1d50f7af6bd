package com.newland.common;

import com.newland.mtype.util.ISOUtils;

/**
 * ISO 9564 格式0 PIN块：PIN块与主账号块异或
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/** 0 | PIN长度 | PIN | F填充，共8字节 */
	public static byte[] getPinBlock(String pin) {
		StringBuilder sb = new StringBuilder(String.format("%02d", pin.length())).append(pin);
		while (sb.length() < 16) {
			sb.append('F');
		}
		return ISOUtils.hex2byte(sb.toString());
	}

	/** 0000 | 主账号去掉校验位后的最右12位，共8字节 */
	public static byte[] getPanInfo(String pan) {
		String digits = pan.substring(0, pan.length() - 1);
		digits = ISOUtils.padleft(digits.substring(Math.max(0, digits.length() - 12)), 12, '0');
		return ISOUtils.hex2byte("0000" + digits);
	}

	public static byte[] process(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}
}
