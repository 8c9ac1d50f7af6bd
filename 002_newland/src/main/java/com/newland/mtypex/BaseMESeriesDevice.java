package com.newland.mtypex;

import com.newland.mtypex.core.ConnectionParams;
import com.newland.mtypex.executor.CommandExecutor;

/**
 * ME系列设备基类，同 {@link AbstractDevice}
 */
public abstract class BaseMESeriesDevice extends BaseDevice {
	public BaseMESeriesDevice(CommandExecutor executor) {
		super(executor);
	}

	public BaseMESeriesDevice(ConnectionParams params) {
		super(params);
	}
}
