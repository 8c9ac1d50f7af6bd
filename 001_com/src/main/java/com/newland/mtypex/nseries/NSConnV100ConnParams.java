package com.newland.mtypex.nseries;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

/**
 * N系列（K21安全模块）连接参数
 */
public class NSConnV100ConnParams implements DeviceConnParams {
	public DeviceConnType getConnectType() {
		return DeviceConnType.NSCONNECTOR_V100;
	}
}
