package com.newland.mtype.module.common.pin;

/**
 * K21密码键盘的密码输入事件，同 {@link PinInputEvent}
 */
public class K21PininutEvent extends PinInputEvent {

	/** 用户取消 */
	public K21PininutEvent() {
		super();
	}

	/** 输入中的按键通知 */
	public K21PininutEvent(NotifyStep notifyStep) {
		super(notifyStep);
	}

	/** 输入失败 */
	public K21PininutEvent(Throwable exception) {
		super(exception);
	}

	/** 输入完成 */
	public K21PininutEvent(byte[] encrypPin, int inputLen, byte[] ksn) {
		super(encrypPin, inputLen, ksn);
	}
}
