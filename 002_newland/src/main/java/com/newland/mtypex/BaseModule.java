package com.newland.mtypex;

import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.protocol.Response;

import java.util.concurrent.TimeUnit;

/**
 * 模块基类，同 {@link AbstractModule}
 */
public abstract class BaseModule extends AbstractModule {

	public BaseModule(BaseDevice device) {
		super(device);
	}

	protected Response resolve(Response response) {
		return dealDevResp((CommandResponse) response);
	}

	protected <E extends AbstractProcessDeviceEvent> void execute(DeviceCommand<?> command, long timeout, TimeUnit unit,
			DeviceEventListener<E> listener, final AsyncSupport.Handler<E> handler) {
		invoke(command, timeout, unit, listener, new EventConverter<E>() {
			@SuppressWarnings("unchecked")
			public E convert(CommandResponse response) {
				return (E) handler.toDeviceEvent(response);
			}
		});
	}
}
