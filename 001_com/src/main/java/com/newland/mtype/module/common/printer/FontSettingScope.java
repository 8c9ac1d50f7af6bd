package com.newland.mtype.module.common.printer;

/**
 * 字体设置的作用范围，报文中为1字节编码
 */
public enum FontSettingScope {
	/** 字宽 */
	WIDTH((byte) 0x00),
	/** 字高 */
	HEIGHT((byte) 0x01),
	/** 字宽和字高 */
	WIDTH_AND_HEIGHT((byte) 0x02);

	private final byte code;

	FontSettingScope(byte code) {
		this.code = code;
	}

	/** 报文中的编码 */
	public byte getCode() {
		return code;
	}
}
