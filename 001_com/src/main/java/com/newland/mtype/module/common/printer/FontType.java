package com.newland.mtype.module.common.printer;

/**
 * 字体大小，报文中为1字节编码
 */
public enum FontType {
	/** 正常 */
	NORMAL((byte) 0x00),
	/** 小号 */
	SMALL((byte) 0x01),
	/** 大号 */
	LARGE((byte) 0x02);

	private final byte code;

	FontType(byte code) {
		this.code = code;
	}

	/** 报文中的编码 */
	public byte getCode() {
		return code;
	}
}
