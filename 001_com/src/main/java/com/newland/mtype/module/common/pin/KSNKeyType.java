package com.newland.mtype.module.common.pin;

/**
 * KSN写入的方式
 */
public enum KSNKeyType {
	/** 写入IPEK及KSN */
	IPEK(0x01),
	/** 只写入KSN */
	KSN(0x02);

	private final int code;

	KSNKeyType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
