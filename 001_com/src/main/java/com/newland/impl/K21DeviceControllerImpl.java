package com.newland.impl;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

/**
 * K21/N900终端的设备控制器
 */
public class K21DeviceControllerImpl extends DeviceControllerImpl {
	private static K21DeviceControllerImpl instance;

	/** N900KeyBoardNumberActivity 取用的当前密码输入 */
	public static PinManger pinManger;

	protected K21DeviceControllerImpl() {
	}

	public static synchronized K21DeviceControllerImpl getInstance() {
		if (instance == null) {
			instance = new K21DeviceControllerImpl();
		}
		return instance;
	}

	public void startScan(long timeout, TimeUnit unit, ScannerListener listener) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void stopScan() {
		throw new UnsupportedOperationException("not supported yet");
	}
}
