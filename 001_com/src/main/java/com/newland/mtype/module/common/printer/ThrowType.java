package com.newland.mtype.module.common.printer;

/**
 * 走纸方式，报文中为1字节编码
 */
public enum ThrowType {
	/** 按字符行走纸 */
	BY_LINE((byte) 0x00),
	/** 按点行走纸 */
	BY_PIXEL((byte) 0x01);

	private final byte code;

	ThrowType(byte code) {
		this.code = code;
	}

	/** 报文中的编码 */
	public byte getCode() {
		return code;
	}
}
