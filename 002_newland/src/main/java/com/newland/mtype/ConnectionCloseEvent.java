package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * 连接关闭事件
 */
public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
	public ConnectionCloseEvent(ProcessState state, Throwable exception) {
		super("connectionClose", state, exception);
	}
}
