package com.newland.mtype.module.common.pin;

/**
 * 公钥类型
 */
public enum LoadPKType {
	RSA(0x01),
	SM2(0x02);

	private final int code;

	LoadPKType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
