package com.newland.mtype;

/**
 * 设备调用失败
 */
public class DeviceInvokeException extends RuntimeException {
	private String code;

	public DeviceInvokeException(String message) {
		super(message);
	}

	public DeviceInvokeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeviceInvokeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
