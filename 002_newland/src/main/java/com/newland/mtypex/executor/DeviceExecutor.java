package com.newland.mtypex.executor;

import com.newland.mtypex.AbstractDevice;

/**
 * 绑定到一台设备的执行器
 */
public interface DeviceExecutor extends CommandExecutor {
	void attach(AbstractDevice device) throws Exception;

	void destroy();

	boolean isAlive();
}
