package com.newland.mtype.module.common.security;

/**
 * 双向认证数据的形式
 */
public enum AuthDataMode {
	/** 明文 */
	PLAIN(0x00),
	/** 密文 */
	CIPHER(0x01);

	private final int code;

	AuthDataMode(int code) {
		this.code = code;
	}

	/** 指令中的形式字节 */
	public int getCode() {
		return code;
	}
}
