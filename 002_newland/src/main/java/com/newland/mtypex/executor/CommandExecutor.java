package com.newland.mtypex.executor;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;

import java.util.concurrent.TimeUnit;

/**
 * 指令执行器
 */
public interface CommandExecutor {
	CommandResponse execute(DeviceCommand<?> command);

	CommandResponse executeWithTimeout(DeviceCommand<?> command, long timeout, TimeUnit unit);

	/** 应答以 {@link ResponseEvent} 交给listener */
	@SuppressWarnings("rawtypes")
	void executeAsync(DeviceCommand<?> command, DeviceEventListener listener);

	@SuppressWarnings("rawtypes")
	void executeAsyncWithTimeout(DeviceCommand<?> command, long timeout, TimeUnit unit, DeviceEventListener listener);
}
