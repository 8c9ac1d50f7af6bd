package com.newland.mtypex.core;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtypex.connection.DeviceConnection;

/**
 * 能打开链路的连接参数
 */
public interface ConnectionParams extends DeviceConnParams {
	DeviceConnection openConnection();
}
