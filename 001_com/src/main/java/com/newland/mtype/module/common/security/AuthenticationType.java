package com.newland.mtype.module.common.security;

/**
 * 双向认证的算法
 */
public enum AuthenticationType {
	RSA(0x01),
	SM2(0x02);

	private final int code;

	AuthenticationType(int code) {
		this.code = code;
	}

	/** 指令中的算法字节 */
	public int getCode() {
		return code;
	}
}
