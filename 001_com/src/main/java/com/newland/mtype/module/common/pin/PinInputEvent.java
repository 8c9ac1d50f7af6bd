package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * 密码输入事件：按键通知（处理中）、输入完成（成功，带密文PIN、长度、KSN）、用户取消或失败。
 */
public class PinInputEvent extends AbstractProcessDeviceEvent {
	private static final String EVENT_NAME = "pinInput";

	/**
	 * 按键通知的种类
	 */
	public enum NotifyStep {
		/** 输入了一位密码 */
		ENTER,
		/** 退格，删去一位 */
		BACKSPACE
	}

	private final NotifyStep notifyStep;
	private final byte[] encrypPin;
	private final int inputLen;
	private final byte[] ksn;

	/** 用户取消 */
	public PinInputEvent() {
		this(ProcessState.USER_CANCELED, null, null, 0, null, null);
	}

	/** 输入中的按键通知 */
	public PinInputEvent(NotifyStep notifyStep) {
		this(ProcessState.PROCESSING, null, notifyStep, 0, null, null);
	}

	/** 输入失败 */
	public PinInputEvent(Throwable exception) {
		this(ProcessState.FAILED, exception, null, 0, null, null);
	}

	/**
	 * 输入完成
	 *
	 * @param encrypPin 密文PIN
	 * @param inputLen 输入的密码位数
	 * @param ksn DUKPT方式下的KSN
	 */
	public PinInputEvent(byte[] encrypPin, int inputLen, byte[] ksn) {
		this(ProcessState.SUCCESS, null, null, inputLen, encrypPin, ksn);
	}

	/** 输入完成，同 {@link #PinInputEvent(byte[], int, byte[])} */
	public PinInputEvent(int inputLen, byte[] encrypPin, byte[] ksn) {
		this(encrypPin, inputLen, ksn);
	}

	/**
	 * 输入完成
	 *
	 * @param encrypPin 密文PIN
	 * @param ksn DUKPT方式下的KSN
	 * @param data 附加数据，首字节为输入的密码位数
	 */
	public PinInputEvent(byte[] encrypPin, byte[] ksn, byte[] data) {
		this(encrypPin, data == null || data.length == 0 ? 0 : data[0] & 0xFF, ksn);
	}

	private PinInputEvent(ProcessState state, Throwable exception, NotifyStep notifyStep, int inputLen,
			byte[] encrypPin, byte[] ksn) {
		super(EVENT_NAME, state, exception);
		this.notifyStep = notifyStep;
		this.inputLen = inputLen;
		this.encrypPin = encrypPin;
		this.ksn = ksn;
	}

	/** 按键通知的种类；非通知事件为null */
	public NotifyStep getNotifyStep() {
		return notifyStep;
	}

	/** 密文PIN；非成功事件为null */
	public byte[] getEncrypPin() {
		return encrypPin;
	}

	/** 输入的密码位数 */
	public int getInputLen() {
		return inputLen;
	}

	/** DUKPT方式下的KSN */
	public byte[] getKsn() {
		return ksn;
	}
}
