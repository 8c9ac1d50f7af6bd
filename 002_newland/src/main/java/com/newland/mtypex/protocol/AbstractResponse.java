package com.newland.mtypex.protocol;

import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;

/**
 * 带成功判断的应答
 */
public abstract class AbstractResponse extends CommandResponse {
	public boolean isSuccess() {
		return getState() == CommandState.SUCCESS;
	}
}
