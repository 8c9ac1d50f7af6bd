/*
 * Base for device objects that wrap a command executor. The device attaches itself to the executor
 * while it is being built. Every synchronous and asynchronous send then goes through the checks
 * inherited from AbstractDeviceCommand. Liveness and teardown are handed straight to the executor.
 * Because all the synchronous send variants reach the same inherited path, they share one liveness
 * check, one timeout rule and one result handling.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.channel.DeviceChannel;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.core.ConnectionParams;
import com.newland.mtypex.executor.CommandExecutor;
import com.newland.mtypex.executor.DeviceExecutor;

import java.util.concurrent.TimeUnit;

/**
 * 抽象Device层，提供基本的Device接口实现。
 * 
 */
public abstract class AbstractDevice extends AbstractDeviceCommand implements DeviceController {

	protected DeviceExecutor executor;
	/** The executor as a link, for cancel and fire-and-forget sends; both names are the same object. */
	protected DeviceChannel connection;
	protected DeviceChannel controller;
	/**
	 * Opaque value owned by the caller; the device only stores it and returns it.
	 */
	private Object bundle;

	/**
	 * Opens the link from the parameters and passes it to the executor constructor, so the attach
	 * step runs the same way for both constructors.
	 */
	public AbstractDevice(ConnectionParams params) {
		this(params.openConnection());
	}

	public AbstractDevice(CommandExecutor executor) {
		super();
		// The cast needs a DeviceExecutor; any other CommandExecutor fails here with
		// ClassCastException.
		this.executor = (DeviceExecutor) executor;
		// Both link fields stay null when the executor is not a DeviceChannel.
		if (executor instanceof DeviceChannel) {
			connection = controller = (DeviceChannel) executor;
		}
		try {
			// If attaching fails, the constructor throws DeviceOutofLineException, so no
			// unattached device is returned.
			this.executor.attach(this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeviceOutofLineException("init device executor failed!", e);
		}
	}

	@Override
	public void destroy() {
		executor.destroy();
	}

	@Override
	public boolean isAlive() {
		return executor.isAlive();
	}

	@Override
	public void reset() {
		// Always throws; reset is not available on this base.
		throw new UnsupportedOperationException("not support yet!");
	}

	protected CommandExecutor getExecutor() {
		return executor;
	}

	/**
	 * A timeout of zero or less falls back to an untimed send.
	 */
	public <R extends CommandResponse> R sendWithTimeout(DeviceCommand<R> command, long timeout, TimeUnit unit) {
		return super.executeWithTimeout(this, command, timeout, unit);
	}

	public <R extends CommandResponse> R send(DeviceCommand<R> command) {
		return super.execute(this, command);
	}

	public <R extends CommandResponse> R sendCommand(DeviceCommand<R> command) {
		return send(command);
	}

	protected <R extends CommandResponse> R execute(DeviceCommand<R> command) {
		return send(command);
	}

	public <T extends AbstractProcessDeviceEvent> void sendAsync(DeviceCommand command,
			DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsync(this, command, listener, converter);
	}

	public <T extends AbstractProcessDeviceEvent> void sendAsyncWithTimeout(DeviceCommand command,
			long timeout, TimeUnit unit, DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsyncWithTimeout(this, command, timeout, unit, listener, converter);
	}

	/**
	 * Returns null for a user-canceled response and throws DeviceRTException for a failed one.
	 */
	protected CommandResponse processResult(CommandResponse e) {
		return super.checkResult(this, e);
	}

	@Override
	public Object getBundle() {
		return bundle;
	}

	@Override
	public void setBundle(Object bundle) {
		this.bundle=bundle;
	}
}
