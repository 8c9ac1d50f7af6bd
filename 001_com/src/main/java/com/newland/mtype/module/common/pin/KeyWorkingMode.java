package com.newland.mtype.module.common.pin;

/**
 * 工作密钥的算法
 */
public enum KeyWorkingMode {
	/** DES/3DES（8字节密钥即单DES） */
	TDES(0x01),
	AES(0x02);

	private final int code;

	KeyWorkingMode(int code) {
		this.code = code;
	}

	/** 指令中的算法字节 */
	public int getCode() {
		return code;
	}
}
