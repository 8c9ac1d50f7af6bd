package com.newland.mtype.module.common.pin;

/**
 * 数据加解密的分组模式
 */
public enum EncryptType {
	/** CBC，使用初始向量 */
	CBC(0x01, 0x03),
	/** ECB */
	ECB(0x02, 0x04);

	private final int encryptMode;
	private final int decryptMode;

	EncryptType(int encryptMode, int decryptMode) {
		this.encryptMode = encryptMode;
		this.decryptMode = decryptMode;
	}

	/** 加密时指令中的模式字节 */
	public int getEncryptMode() {
		return encryptMode;
	}

	/** 解密时指令中的模式字节 */
	public int getDecryptMode() {
		return decryptMode;
	}
}
