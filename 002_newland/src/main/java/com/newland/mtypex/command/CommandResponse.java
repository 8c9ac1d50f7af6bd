package com.newland.mtypex.command;

import com.newland.mtypex.protocol.Response;

/**
 * 指令应答：执行状态、异常，以及子类按字段注解解出的应答数据
 */
public class CommandResponse implements Response {
	private CommandState state = CommandState.SUCCESS;
	private Throwable exception;

	public CommandResponse() {
	}

	public CommandResponse(CommandState state, Throwable exception) {
		this.state = state;
		this.exception = exception;
	}

	public CommandState getState() {
		return state;
	}

	public Throwable getException() {
		return exception;
	}
}
