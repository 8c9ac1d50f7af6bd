package com.newland.mtype;

/**
 * 设备型号
 */
public enum DeviceType {
	ME30, ME31, ME11, IM81, ME30C, ME30S, ME31_NEW, N900, UNKNOWN
}
