package com.newland.device;

/**
 * K21链路异常，带链路状态
 */
public class DeviceException extends Exception {
	private final DeviceState2 state;

	public DeviceException(DeviceState2 state, String message) {
		super(message);
		this.state = state;
	}

	public DeviceState2 getState() {
		return state;
	}
}
