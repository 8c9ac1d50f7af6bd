package com.newland.mtype.module.common.security;

/**
 * 设备认证的算法
 */
public enum CertifiedModel {
	TDES(0x01),
	RSA(0x02);

	private final int code;

	CertifiedModel(int code) {
		this.code = code;
	}

	/** 指令中的算法字节 */
	public int getCode() {
		return code;
	}
}
