package com.newland.mtype.event;

/**
 * 设备事件
 */
public interface DeviceEvent {
	String getEventName();
}
