package com.newland.mtype.module.common.pin;

/**
 * 账号参与PIN加密的方式
 */
public enum AccountInputType {
	/** 不用账号 */
	NONE(0x00),
	/** 用卡号（PAN）：取其有效部分参与PIN块计算 */
	PAN(0x01),
	/** 用8字节个人账号 */
	PERSONAL_ACCOUNT(0x02);

	private final int code;

	AccountInputType(int code) {
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}
}
