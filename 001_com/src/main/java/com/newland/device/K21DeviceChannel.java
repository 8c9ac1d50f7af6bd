package com.newland.device;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.codec.FrameCodec;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.connection.DeviceConnection;
import com.newland.mtypex.executor.ResponseEvent;
import com.newland.mtypex.request.PendingRequest;

import java.util.concurrent.TimeUnit;

/**
 * K21/N900终端的指令链路：指令编成 {@link FrameCodec} 帧，经 {@link CommandChannel} 发出，应答帧解回指令的应答类型；
 * "08"中间应答交给异步指令的listener。
 */
public class K21DeviceChannel implements DeviceConnection {
	private final CommandChannel channel;

	public K21DeviceChannel(CommandChannel channel) {
		this.channel = channel;
	}

	public void attach(AbstractDevice device) {
	}

	public void destroy() {
		channel.close();
	}

	public boolean isAlive() {
		return channel.isConnected();
	}

	public void cancel() {
		channel.cancelCommand();
	}

	public void send(final DeviceCommand<?> command) {
		new Thread(new Runnable() {
			public void run() {
				channel.executeCommand(request(command), null);
			}
		}).start();
	}

	public CommandResponse execute(DeviceCommand<?> command) {
		return toResponse(command, channel.executeCommand(request(command), null));
	}

	public CommandResponse executeWithTimeout(DeviceCommand<?> command, long timeout, TimeUnit unit) {
		return toResponse(command, channel.executeCommandWithTimeout(request(command), timeout, unit, null));
	}

	@SuppressWarnings("rawtypes")
	public void executeAsync(DeviceCommand<?> command, DeviceEventListener listener) {
		executeAsyncWithTimeout(command, 3, TimeUnit.SECONDS, listener);
	}

	@SuppressWarnings("rawtypes")
	public void executeAsyncWithTimeout(final DeviceCommand<?> command, final long timeout, final TimeUnit unit,
			final DeviceEventListener listener) {
		new Thread(new Runnable() {
			public void run() {
				Response last = channel.executeCommandWithTimeout(request(command), timeout, unit,
						new ResponseCallback() {
							public void onResponse(Response response) {
								ResponseEvent.post(listener, toResponse(command, response));
							}
						});
				ResponseEvent.post(listener, toResponse(command, last));
			}
		}).start();
	}

	private Request request(final DeviceCommand<?> command) {
		if (command instanceof PendingRequest) {
			((PendingRequest<?>) command).bind(this);
		}
		return new Request() {
			public byte[] toBytes() {
				return FrameCodec.pack(command.getCode(), 0, command.encode());
			}
		};
	}

	private static CommandResponse toResponse(DeviceCommand<?> command, Response response) {
		switch (response.getResultCode()) {
		case SUCCESS:
		case CONTINUE:
			try {
				return FrameCodec.toResponse(command, response.getData());
			} catch (RuntimeException e) {
				return new CommandResponse(CommandState.FAILED, e);
			}
		case USER_CANCEL:
			return new CommandResponse(CommandState.USER_CANCELED, response.getThrowable());
		default:
			return new CommandResponse(CommandState.FAILED, response.getThrowable());
		}
	}
}
