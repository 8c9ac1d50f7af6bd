/*
 * Shared send logic for devices and modules. Each call first checks that the device is alive, then
 * hands the command to the device's executor. Synchronous calls pass the executor's response
 * through checkResult, which returns null on a user cancel and turns a failure into
 * DeviceRTException. Asynchronous calls skip that check: they wrap the caller's listener so that
 * each response is converted by an EventConverter and delivered with the caller's UI handler.
 */
package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.DeviceException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.executor.ResponseEvent;

import java.util.concurrent.TimeUnit;

/***
 * 抽象SendCommand层
 */
public abstract class AbstractDeviceCommand{
	/**
	 * 同步执行指令
	 * 
	 * @param command
	 * @return 指令返回结果
	 */
	protected <R extends CommandResponse> R execute(AbstractDevice device, DeviceCommand<R> command) {
		// Passes -1 so that executeWithTimeout takes its untimed branch.
		return executeWithTimeout(device, command, -1, null);
	}

	/**
	 * 同步执行指令
	 * 
	 * @param command
	 * @return 指令返回结果
	 */
	@SuppressWarnings("unchecked")
	protected <R extends CommandResponse> R executeWithTimeout(AbstractDevice device, DeviceCommand<R> command, long timeout, TimeUnit unit) {
		// Checked before the executor is used, so an offline device fails at once with
		// DeviceOutofLineException.
		ensureAlive(device);
		CommandResponse e = null;
		// A timeout of zero or less means no limit, and unit is then unused and may be null;
		// execute, for example, passes -1 and null.
		if (timeout <= 0) {
			e = device.getExecutor().execute(command);
		} else {
			e = device.getExecutor().executeWithTimeout(command, timeout, unit);
		}
		// The response is returned as R without a runtime check of its type.
		return (R) checkResult(device, e);
	}

	protected CommandResponse checkResult(AbstractDevice device, CommandResponse e) {
		// A user cancel is not treated as an error: callers get null and must handle it.
		if (CommandState.USER_CANCELED == e.getState()) {
			return null;
		} else if (CommandState.FAILED == e.getState()) {
			if (e.getException() != null) {
				// Device errors are rewrapped keeping their own code.
				if (e.getException() instanceof DeviceRTException) {
					DeviceRTException re = (DeviceRTException) e.getException();
					throw new DeviceRTException(re.getCode(), re.getMessage(), re);
				} else if (e.getException() instanceof DeviceException) {
					DeviceException de = (DeviceException) e.getException();
					throw new DeviceRTException(de.getCode(), de.getMessage(), de);
				} else {
					// Any other throwable gets the generic code -100, as does a failure that
					// carries no exception.
					Throwable ex = e.getException();
					throw new DeviceRTException(-100, ex.getMessage(), ex);
				}
			} else {
				throw new DeviceRTException(-100, "unknown exception!");
			}
		}
		// Any state other than USER_CANCELED and FAILED returns the response unchanged.
		return e;
	}

	private void ensureAlive(AbstractDevice device) {
		if (!device.isAlive()) {
			throw new DeviceOutofLineException("device is not alive!try to reconnect!");
		}
	}

	/**
	 * 异步执行指令
	 * 
	 * @param command
	 *            指令
	 * @param listener
	 *            消息监听器
	 */
	protected <T extends AbstractProcessDeviceEvent> void executeAsync(AbstractDevice device,
			DeviceCommand command, final DeviceEventListener<T> listener, final EventConverter<T> converter) {
		ensureAlive(device);
		// There is no checkResult here: failed or canceled responses reach the converter as they
		// are.
		device.getExecutor().executeAsync(command, new DeviceEventListener() {

			@Override
			public Handler getUIHandler() {
				// The caller's listener chooses the handler used for callbacks.
				return listener.getUIHandler();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void handleEvent(ResponseEvent deviceEvent, Handler handler) {
				CommandResponse e = deviceEvent.getResponse();
				listener.onEvent(converter.convert(e), handler);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onEvent(DeviceEvent event, Handler handler) {
				// Expects the executor to emit only ResponseEvent; any other event type would
				// throw ClassCastException.
				handleEvent((ResponseEvent) event, handler);

			}
		});
	}

	/**
	 * 异步执行指令
	 * 
	 * @param command
	 *            指令
	 * @param listener
	 *            消息监听器
	 */
	protected <T extends AbstractProcessDeviceEvent> void executeAsyncWithTimeout(AbstractDevice device,
			DeviceCommand command, long timeout, TimeUnit unit, final DeviceEventListener<T> listener,
			final EventConverter<T> converter) {
		ensureAlive(device);
		// Wraps the listener the same way as executeAsync, and also passes the timeout to the
		// executor.
		device.getExecutor().executeAsyncWithTimeout(command, timeout, unit, new DeviceEventListener() {

			@Override
			public Handler getUIHandler() {
				return listener.getUIHandler();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void handleEvent(ResponseEvent deviceEvent, Handler handler) {
				CommandResponse e = deviceEvent.getResponse();
				listener.onEvent(converter.convert(e), handler);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onEvent(DeviceEvent event, Handler handler) {
				handleEvent((ResponseEvent) event, handler);

			}
		});
	}

	/**
	 * 指令结果转换接口
	 */
	public static interface EventConverter<T extends DeviceEvent> {
		/**
		 * 转换操作
		 * 
		 * @param event
		 *            原始event
		 * @return 目标Event
		 */
		T convert(CommandResponse event);
	}

}
