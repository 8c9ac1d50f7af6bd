package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;

/**
 * 终端驱动：按连接参数打开链路，建出终端。DeviceManager按类名创建驱动。
 */
public interface DeviceDriver {
	Device connect(Context context, DeviceConnParams params) throws Exception;
}
