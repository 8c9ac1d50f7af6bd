package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.protocol.Response;

/**
 * 异步应答到事件的转换，同 {@link AbstractDeviceCommand.EventConverter}
 */
public final class AsyncSupport {
	private AsyncSupport() {
	}

	public interface Handler<T extends DeviceEvent> {
		DeviceEvent toDeviceEvent(Response response);
	}
}
