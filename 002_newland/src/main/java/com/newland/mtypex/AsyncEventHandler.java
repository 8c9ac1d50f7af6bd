package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResponse;

/**
 * 异步应答到事件的转换，同 {@link AbstractDeviceCommand.EventConverter}
 */
public final class AsyncEventHandler {
	private AsyncEventHandler() {
	}

	public interface EventResolver {
		DeviceEvent resolve(CommandResponse response);
	}
}
