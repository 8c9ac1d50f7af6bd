package com.newland.mtypex.request;

import com.newland.mtypex.channel.DeviceChannel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;

/**
 * 可在执行中取消的指令：执行它的链路登记在这里
 */
public abstract class PendingRequest<R extends CommandResponse> extends AbstractCommand<R> {
	private volatile DeviceChannel channel;

	public void bind(DeviceChannel channel) {
		this.channel = channel;
	}

	public void cancel() {
		DeviceChannel running = channel;
		if (running != null) {
			running.cancel();
		}
	}
}
