package com.newland.mtype.module.common.printer;

import com.newland.mtype.DeviceRTException;

/**
 * 打印机状态，报文中为1字节状态码
 */
public enum PrinterStatus {
	/** 正常 */
	NORMAL((byte) 0x00),
	/** 缺纸 */
	OUTOF_PAPER((byte) 0x01),
	/** 温度过高 */
	HEAT_LIMITED((byte) 0x02),
	/** 打印机忙 */
	BUSY((byte) 0x03);

	private final byte code;

	PrinterStatus(byte code) {
		this.code = code;
	}

	/** 报文中的状态码 */
	public byte getCode() {
		return code;
	}

	/**
	 * 由状态码得到状态
	 *
	 * @throws DeviceRTException 未知的状态码
	 */
	public static PrinterStatus fromCode(byte code) {
		for (PrinterStatus status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		throw new DeviceRTException(-100, "unknown printer status: " + (code & 0xFF));
	}
}
