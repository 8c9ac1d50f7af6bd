package com.newland.mtype.module.common.printer;

/**
 * 文字类别，报文中为1字节编码
 */
public enum LiteralType {
	/** 汉字 */
	CHINESE((byte) 0x00),
	/** 西文（ASCII） */
	WESTERN((byte) 0x01);

	private final byte code;

	LiteralType(byte code) {
		this.code = code;
	}

	/** 报文中的编码 */
	public byte getCode() {
		return code;
	}
}
