package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;

import java.util.concurrent.TimeUnit;

/**
 * 模块抽象，提供基本的Module方法实现。
 * 
 */
public abstract class AbstractModule extends AbstractDeviceCommand implements Module {

	private AbstractDevice device;

	public AbstractModule(AbstractDevice device) {
		super();
		// All commands from this module run on the owning device's executor, and each call checks
		// that device is alive.
		this.device = device;
	}

	@Override
	public Device getOwner() {
		return device;
	}

	@Override
	public String getDescription() {
		// Standard modules describe themselves by their standard type; others use the extended
		// type string.
		if (isStandardModule()) {
			return getStandardModuleType().toString();
		} else {
			return getExModuleType();
		}
	}

	protected CommandResponse handleResult(CommandResponse e) {
		// Same result rules as synchronous runs: null on user cancel, DeviceRTException on
		// failure.
		return super.checkResult(device, e);
	}

	protected CommandResponse runWithTimeout(DeviceCommand command, long timeout, TimeUnit unit) {
		// A timeout of zero or less falls back to the executor's default wait.
		return super.executeWithTimeout(device, command, timeout, unit);
	}

	protected CommandResponse run(DeviceCommand command) {
		return super.execute(device, command);
	}

	protected <T extends AbstractProcessDeviceEvent> void runAsync(DeviceCommand command,
			DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsync(device, command, listener, converter);
	}

	protected <T extends AbstractProcessDeviceEvent> void runAsyncWithTimeout(DeviceCommand command,
			long timeout, TimeUnit unit, DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsyncWithTimeout(device, command, timeout, unit, listener, converter);
	}

}
