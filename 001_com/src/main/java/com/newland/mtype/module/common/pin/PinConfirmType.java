package com.newland.mtype.module.common.pin;

/**
 * 密码输入的确认方式
 */
public enum PinConfirmType {
	/** 按确认键结束输入 */
	ENABLE_ENTER_COMMANG(0x01);

	private final int code;

	PinConfirmType(int code) {
		this.code = code;
	}

	/** 指令中的方式字节 */
	public int getCode() {
		return code;
	}
}
