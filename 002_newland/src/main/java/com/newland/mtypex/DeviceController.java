package com.newland.mtypex;

import com.newland.mtype.Device;

/**
 * 模块所属的设备，同 {@link AbstractDevice}
 */
public interface DeviceController extends Device {
}
