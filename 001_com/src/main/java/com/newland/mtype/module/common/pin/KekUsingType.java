package com.newland.mtype.module.common.pin;

/**
 * 下载主密钥时密钥数据的保护方式
 */
public enum KekUsingType {
	/** 主密钥明文 */
	PLAIN(0x00),
	/** 主密钥由同索引的现有主密钥（KEK）加密 */
	ENCRYPT_TMK(0x01);

	private final int code;

	KekUsingType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
