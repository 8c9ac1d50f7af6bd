package com.newland.mtype.common;

/**
 * 公共常量
 */
public final class Const {
	public static final String DEFAULT_CHARSET = "GBK";

	private Const() {
	}

	/**
	 * 各型号的产品ID
	 */
	public static final class PidLists {
		public static final byte[] ME30 = {0x00, 0x30};
		public static final byte[] ME31 = {0x00, 0x31};
		public static final byte[] ME11 = {0x00, 0x11};
		public static final byte[] IM81 = {0x00, (byte) 0x81};
		public static final byte[] ME30C = {0x01, 0x30};
		public static final byte[] ME30S = {0x02, 0x30};
		public static final byte[] ME31_NEW = {0x01, 0x31};
	}
}
