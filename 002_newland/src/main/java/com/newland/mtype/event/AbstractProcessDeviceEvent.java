package com.newland.mtype.event;

/**
 * 带处理状态的设备事件
 */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
	public enum ProcessState {
		PROCESSING, SUCCESS, USER_CANCELED, FAILED
	}

	private final String eventName;
	private final ProcessState state;
	private final Throwable exception;

	protected AbstractProcessDeviceEvent(String eventName, ProcessState state, Throwable exception) {
		this.eventName = eventName;
		this.state = state;
		this.exception = exception;
	}

	public String getEventName() {
		return eventName;
	}

	public boolean isProcessing() {
		return state == ProcessState.PROCESSING;
	}

	public boolean isSuccess() {
		return state == ProcessState.SUCCESS;
	}

	public boolean isUserCanceled() {
		return state == ProcessState.USER_CANCELED;
	}

	public boolean isFailed() {
		return state == ProcessState.FAILED;
	}

	public Throwable getException() {
		return exception;
	}
}
