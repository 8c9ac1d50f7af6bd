package com.newland.mtype.module.common.pin;

/**
 * 密码输入期间一并监视的外设
 */
public enum PeripheralMonitor {
	SWIPER(0x01),
	ICCARD(0x02),
	RFCARD(0x03);

	private final int code;

	PeripheralMonitor(int code) {
		this.code = code;
	}

	/** 指令中的外设字节 */
	public int getCode() {
		return code;
	}
}
