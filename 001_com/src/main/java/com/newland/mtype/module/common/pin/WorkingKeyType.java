package com.newland.mtype.module.common.pin;

/**
 * 工作密钥类型（密钥用途）
 */
public enum WorkingKeyType {
	/** PIN加密密钥 */
	PININPUT(0x05),
	/** 数据加解密密钥 */
	DATAENCRYPT(0x04),
	/** MAC计算密钥 */
	MAC(0x03);

	private final int code;

	WorkingKeyType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
