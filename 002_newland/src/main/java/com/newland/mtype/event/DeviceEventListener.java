package com.newland.mtype.event;

import android.os.Handler;

/**
 * 设备事件监听器
 */
public interface DeviceEventListener<T extends DeviceEvent> {
	/**
	 * @param event   事件
	 * @param handler 事件所在的UI handler，可能为null
	 */
	void onEvent(T event, Handler handler);

	/**
	 * @return 事件要投递到的handler，null表示在当前线程直接回调
	 */
	Handler getUIHandler();
}
