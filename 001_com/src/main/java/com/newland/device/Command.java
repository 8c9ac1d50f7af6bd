package com.newland.device;

/**
 * K21链路的单字节控制码：发往终端的请求，和终端回的状态
 */
public final class Command {
	private Command() {
	}

	public static final byte[] DISCONNECT = {(byte) 0xA0};
	public static final byte[] QUERY_STATE = {(byte) 0xA1};
	/** 其后跟2字节会话秒数 */
	public static final byte[] START_TRANSACTION = {(byte) 0xA2};
	public static final byte[] ABORT_TRANSACTION = {(byte) 0xA3};
	public static final byte[] CANCEL = {(byte) 0xA4};

	public static final byte[] PREPARED = {(byte) 0xB0};
	public static final byte[] BUSY = {(byte) 0xB1};
	public static final byte[] BUSY_IN_TRANSACTION = {(byte) 0xB2};
	public static final byte[] HOLD_TRANSACTION = {(byte) 0xB3};
	public static final byte[] TRANSACTION_STARTED = {(byte) 0xB4};
	public static final byte[] TRANSACTION_FINISHED = {(byte) 0xB5};
	public static final byte[] TRANSACTION_CLOSED = {(byte) 0xB6};
	public static final byte[] TRANSACTION_TIMEOUT = {(byte) 0xB7};
	public static final byte[] USER_CANCELED = {(byte) 0xB8};
	public static final byte[] CONNECT_FAILED = {(byte) 0xB9};
	public static final byte[] SECURITY_ATTACK = {(byte) 0xBA};
}
