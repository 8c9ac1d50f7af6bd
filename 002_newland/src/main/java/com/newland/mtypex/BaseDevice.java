package com.newland.mtypex;

import com.newland.mtypex.core.ConnectionParams;
import com.newland.mtypex.executor.CommandExecutor;

/**
 * 设备基类，同 {@link AbstractDevice}
 */
public abstract class BaseDevice extends AbstractDevice {
	public BaseDevice(CommandExecutor executor) {
		super(executor);
	}

	public BaseDevice(ConnectionParams params) {
		super(params);
	}
}
