/*
 * Error descriptors pairing a code with a message. Fixed negative constants cover local audio,
 * queue and timeout failures, and fromCode builds a descriptor from a device status byte using the
 * lookup table.
 */
package com.newland.mobjack_me11.inner;

import java.util.HashMap;

final class ErrorCode {
	int code;
	String message;
	
	public static final ErrorCode audioTrackInitError = new ErrorCode(-1, "AudioTrack初始化错误");
	public static final ErrorCode audioTrackError = new ErrorCode(-2, "AudioTrack错误");
	public static final ErrorCode audioRecordInitError = new ErrorCode(-3, "AudioRecord初始化错误");
	public static final ErrorCode audioRecordError = new ErrorCode(-4, "AudioRecord化错误");
	public static final ErrorCode queueOverflow = new ErrorCode(-5, "队列溢出");
	public static final ErrorCode responseTimeout = new ErrorCode(-6, "响应超时");
	public static final ErrorCode communicationError = new ErrorCode(-7, "通讯错误");
	public static final ErrorCode timeout = new ErrorCode(-8, "超时");
	
	/**
	 * Keyed by autoboxed Integer, so lookups must also use int keys, which is why fromCode casts
	 * the byte.
	 */
	private static final HashMap messages = new HashMap();
	static {
		messages.put(0x00, "命令执行成功");
		messages.put(0x02, "命令CRC校验错误");
		messages.put(0x03, "命令参数错误");
		messages.put(0x04, "命令长度错误");
		messages.put(0x21, "卡数据解码错误");
		messages.put(0x31, "KSN/密钥尚未设置");
		messages.put(0x32, "KSN/密钥设置已达到允许的最大次数");
		messages.put(0x33, "内部密钥校验错误");
		messages.put(0x40, "手机认证失败");
		messages.put(0x41, "未进行双向认证");
	}
	
	/**
	 * The byte is sign-extended, so values 0x80 and above become negative ints. These miss every
	 * key in the table and get the fallback message, while the code keeps the signed value.
	 */
	public static ErrorCode fromCode(final byte code) {
		String msg = (String) messages.get((int) code);
		if( msg == null ) msg = "Unkown error";
		
		return new ErrorCode(code, msg);
	}


	public ErrorCode(final int code, final String message) {
		this.code = code;
		this.message = message;
	}
}
