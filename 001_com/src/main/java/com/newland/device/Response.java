package com.newland.device;

/**
 * K21的应答：链路状态、结果、整帧数据
 */
public class Response {
	private DeviceState2 state;
	private ResultCode resultCode;
	private byte[] data;
	private Throwable throwable;

	public Response() {
	}

	public Response(DeviceState2 state, ResultCode resultCode, byte[] data, Throwable throwable) {
		this.state = state;
		this.resultCode = resultCode;
		this.data = data;
		this.throwable = throwable;
	}

	public DeviceState2 getState() {
		return state;
	}

	public void setState(DeviceState2 state) {
		this.state = state;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
