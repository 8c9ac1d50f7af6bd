package com.newland.mtype;

/**
 * 设备状态
 */
public enum DeviceState {
}
