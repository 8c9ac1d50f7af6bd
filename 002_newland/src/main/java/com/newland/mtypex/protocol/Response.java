package com.newland.mtypex.protocol;

import com.newland.mtypex.command.CommandState;

/**
 * 指令应答
 */
public interface Response {
	CommandState getState();

	Throwable getException();
}
