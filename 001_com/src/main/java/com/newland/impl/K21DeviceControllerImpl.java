package com.newland.impl;

import com.newland.me.module.scanner.BarcodeScannerModule;
import com.newland.mtype.ModuleType;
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

	/** 在终端的扫码模块上扫码，结果异步交给listener */
	public void startScan(long timeout, TimeUnit unit, ScannerListener listener) {
		scanner().startScan(timeout, unit, listener);
	}

	/** 停止正在进行的扫码，listener收到取消事件 */
	public void stopScan() {
		scanner().stopScan();
	}

	private BarcodeScannerModule scanner() {
		return (BarcodeScannerModule) device().getStandardModule(ModuleType.COMMON_BARCODESCANNER);
	}
}
