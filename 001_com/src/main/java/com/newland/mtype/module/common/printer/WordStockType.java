package com.newland.mtype.module.common.printer;

/**
 * 打印字库，报文中为1字节编码
 */
public enum WordStockType {
	/** 16点阵字库 */
	PIX_16((byte) 0x00),
	/** 24点阵字库 */
	PIX_24((byte) 0x01);

	private final byte code;

	WordStockType(byte code) {
		this.code = code;
	}

	/** 报文中的编码 */
	public byte getCode() {
		return code;
	}
}
