package com.newland.mtypex;

import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;

import java.util.concurrent.TimeUnit;

/**
 * 模块基类，同 {@link AbstractModule}，所属设备以 {@link DeviceController} 给出
 */
public abstract class AbstractDeviceModule extends AbstractModule {

	public AbstractDeviceModule(DeviceController controller) {
		super((AbstractDevice) controller);
	}

	protected CommandResponse unwrapResponse(CommandResponse response) {
		return dealDevResp(response);
	}

	protected <T extends AbstractProcessDeviceEvent> void executeAsync(DeviceCommand<?> command, long timeout,
			TimeUnit unit, DeviceEventListener<T> listener, final AsyncEventHandler.EventResolver resolver) {
		invoke(command, timeout, unit, listener, new EventConverter<T>() {
			@SuppressWarnings("unchecked")
			public T convert(CommandResponse response) {
				return (T) resolver.resolve(response);
			}
		});
	}
}
