package com.newland.mtypex.executor;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResponse;

/**
 * 异步指令的应答事件
 */
public class ResponseEvent implements DeviceEvent {
	private final CommandResponse response;

	public ResponseEvent(CommandResponse response) {
		this.response = response;
	}

	public String getEventName() {
		return "response";
	}

	public CommandResponse getResponse() {
		return response;
	}
}
