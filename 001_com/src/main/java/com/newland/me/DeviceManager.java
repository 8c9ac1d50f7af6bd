package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent.ProcessState;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.executor.ResponseEvent;

/**
 * 终端的连接管理：init给出驱动类名、连接参数和断开监听，connect由驱动建出终端，disconnect断开并通知监听。
 */
public class DeviceManager {
	public enum DeviceConnState {
		CONNECTED, DISCONNECTED
	}

	private Context context;
	private String driverName;
	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> closeListener;
	private Device device;

	public void init(Context context, String driverName, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> closeListener) {
		this.context = context;
		this.driverName = driverName;
		this.params = params;
		this.closeListener = closeListener;
	}

	public synchronized void connect() throws Exception {
		if (driverName == null) {
			throw new IllegalStateException("init must supply the connection parameters before connect");
		}
		DeviceDriver driver = (DeviceDriver) Class.forName(driverName).newInstance();
		device = driver.connect(context, params);
	}

	public synchronized void disconnect() {
		if (device == null) {
			return;
		}
		Device closing = device;
		device = null;
		ConnectionCloseEvent event;
		try {
			closing.destroy();
			event = new ConnectionCloseEvent(ProcessState.SUCCESS, null);
		} catch (RuntimeException e) {
			event = new ConnectionCloseEvent(ProcessState.FAILED, e);
		}
		if (closeListener != null) {
			ResponseEvent.deliver(closeListener, event);
		}
	}

	public synchronized void destroy() {
		disconnect();
		driverName = null;
		params = null;
		closeListener = null;
	}

	public Device getDevice() {
		return device;
	}

	public DeviceConnParams getDeviceConnParams() {
		return params;
	}

	public DeviceConnState getDeviceConnState() {
		return device != null && device.isAlive() ? DeviceConnState.CONNECTED : DeviceConnState.DISCONNECTED;
	}
}
