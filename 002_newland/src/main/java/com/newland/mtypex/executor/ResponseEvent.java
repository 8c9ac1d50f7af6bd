package com.newland.mtypex.executor;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.CommandResponse;

/**
 * 异步指令的应答事件
 */
public class ResponseEvent implements DeviceEvent {
	private final CommandResponse response;

	public ResponseEvent(CommandResponse response) {
		this.response = response;
	}

	public String getEventName() {
		return "response";
	}

	public CommandResponse getResponse() {
		return response;
	}

	/** 把应答作为事件交给listener */
	@SuppressWarnings("rawtypes")
	public static void post(DeviceEventListener listener, CommandResponse response) {
		deliver(listener, new ResponseEvent(response));
	}

	/** 把事件交给listener：有UI handler时投递到它，否则在当前线程回调 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void deliver(final DeviceEventListener listener, final DeviceEvent event) {
		final Handler handler = listener.getUIHandler();
		if (handler == null) {
			listener.onEvent(event, null);
		} else {
			handler.post(new Runnable() {
				public void run() {
					listener.onEvent(event, handler);
				}
			});
		}
	}
}
