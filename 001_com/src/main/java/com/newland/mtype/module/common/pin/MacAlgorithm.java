package com.newland.mtype.module.common.pin;

/**
 * MAC算法（数据不足8字节倍数时补0x00）
 */
public enum MacAlgorithm {
	/** ANSI X9.9：以工作密钥逐块CBC加密，取末块 */
	X99(0x01),
	/** ANSI X9.19：左半密钥逐块CBC单DES，末块再以整个密钥3DES */
	X919(0x02),
	/** 银联ECB：各块异或得8字节，转16位十六进制字符，前8字节加密后与后8字节异或再加密，取前8字节 */
	ECB(0x03);

	private final int code;

	MacAlgorithm(int code) {
		this.code = code;
	}

	/** 指令中的算法字节 */
	public int getCode() {
		return code;
	}
}
