package com.newland.mtype.module.common.pin;

/**
 * 私钥的表示格式
 */
public enum LoadPriKType {
	/** 基于指数的表示 */
	EXPONENT(0x01),
	/** 基于CRT的表示 */
	CRT(0x02);

	private final int code;

	LoadPriKType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
