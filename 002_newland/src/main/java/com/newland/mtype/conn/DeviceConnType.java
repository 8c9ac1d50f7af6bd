package com.newland.mtype.conn;

/**
 * 连接方式
 */
public enum DeviceConnType {
	AUDIOV100, BLUETOOTH_V100, USB_V100, NSCONNECTOR_V100, IM81CONNECTOR_V100
}
