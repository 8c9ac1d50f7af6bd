package com.newland.mtypex.channel;

import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.executor.DeviceExecutor;

/**
 * 到终端的链路
 */
public interface DeviceChannel extends DeviceExecutor {
	/** 结束正在等待的指令，它以USER_CANCELED返回 */
	void cancel();

	/** 发出指令，不等应答 */
	void send(DeviceCommand<?> command);
}
