/*
 * Base for modules bound to one AbstractDevice. Every send helper forwards to the inherited
 * AbstractDeviceCommand methods with that device, so each call gets the same liveness check,
 * timeout rule and result handling. The many helper names (run, execute, invoke, dealDevResp and
 * others) are aliases over five base operations: synchronous send with or without a timeout,
 * result check, and asynchronous send with or without a timeout. getDescription reports the
 * standard module type when there is one and the extended type string otherwise.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;

import java.util.concurrent.TimeUnit;

/**
 * 模块抽象，提供基本的Module方法实现。
 * 
 */
public abstract class AbstractModule extends AbstractDeviceCommand implements Module {

	/**
	 * The owning device is set once in the constructor. Every wrapper below sends commands
	 * through this device, so a module only ever talks to the device it was created for.
	 */
	private AbstractDevice device;

	/**
	 * Stores the device as given; it is not checked here.
	 */
	public AbstractModule(AbstractDevice device) {
		super();
		this.device = device;
	}

	@Override
	public Device getOwner() {
		return device;
	}

	@Override
	public String getDescription() {
		// Standard modules describe themselves by their enum type's text, other modules by the
		// string from getExModuleType.
		if (isStandardModule()) {
			return getStandardModuleType().toString();
		} else {
			return getExModuleType();
		}
	}

	/**
	 * Same as dealDevResp: returns null on a user cancel and throws DeviceRTException on a
	 * failure.
	 */
	protected CommandResponse handleResult(CommandResponse e) {
		return super.checkResult(device, e);
	}

	/**
	 * Untyped twin of executeWithTimeout; a timeout of zero or less runs without a limit.
	 */
	protected CommandResponse runWithTimeout(DeviceCommand command, long timeout, TimeUnit unit) {
		return super.executeWithTimeout(device, command, timeout, unit);
	}

	protected CommandResponse run(DeviceCommand command) {
		return super.execute(device, command);
	}

	/**
	 * Returns at once; the response reaches the listener through the converter, without the result
	 * check.
	 */
	protected <T extends AbstractProcessDeviceEvent> void runAsync(DeviceCommand command,
			DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsync(device, command, listener, converter);
	}

	protected <T extends AbstractProcessDeviceEvent> void runAsyncWithTimeout(DeviceCommand command,
			long timeout, TimeUnit unit, DeviceEventListener<T> listener, EventConverter<T> converter) {
		super.executeAsyncWithTimeout(device, command, timeout, unit, listener, converter);
	}

	/**标识当前模块的EMV工作模式 */
	protected EmvWorkingMode emvWorkingMode = EmvWorkingMode.GENERAL;

	/** 以下是对父类响应方法的包装，返回指令的应答类型 **/
	protected <R extends CommandResponse> R execute(DeviceCommand<R> command) {
		return super.execute(device, command);
	}

	protected <R extends CommandResponse> R executeWithTimeout(DeviceCommand<R> command, long timeout, TimeUnit unit) {
		return super.executeWithTimeout(device, command, timeout, unit);
	}

	/**
	 * Overload of execute that adds a timeout; it behaves the same as executeWithTimeout.
	 */
	protected <R extends CommandResponse> R execute(DeviceCommand<R> command, long timeout, TimeUnit unit) {
		return super.executeWithTimeout(device, command, timeout, unit);
	}

	protected CommandResponse dealDevResp(CommandResponse deviceResponse) {
		return super.checkResult(device, deviceResponse);
	}

	protected <R extends CommandResponse> R invoke(DeviceCommand<R> deviceCommand, long timeout,
			TimeUnit timeUnit) {
		return super.executeWithTimeout(device, deviceCommand, timeout, timeUnit);
	}

	protected <R extends CommandResponse> R invoke(DeviceCommand<R> deviceCommand) {
		return super.execute(device, deviceCommand);
	}

	/**
	 * The invoke overloads choose sync or async by their parameters: the ones with a listener
	 * return at once and skip checkResult.
	 */
	protected <T extends AbstractProcessDeviceEvent> void invoke(
			DeviceCommand<?> deviceCommand,
			DeviceEventListener<T> deviceEventListener, EventConverter<T> eventMaker) {
		super.executeAsync(device, deviceCommand, deviceEventListener, eventMaker);
	}

	protected <T extends AbstractProcessDeviceEvent> void invoke(
			DeviceCommand<?> deviceCommand, long timeout, TimeUnit timeUnit,
			DeviceEventListener<T> deviceEventListener, EventConverter<T> eventMaker) {
		super.executeAsyncWithTimeout(device, deviceCommand, timeout, timeUnit,
				deviceEventListener, eventMaker);
	}

}
