package com.newland.mtype;

/**
 * 设备异常，带错误码
 */
public class DeviceException extends Exception {
	private final int code;

	public DeviceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
