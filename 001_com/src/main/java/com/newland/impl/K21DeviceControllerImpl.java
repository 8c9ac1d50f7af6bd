package com.newland.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.newland.me.module.scanner.BarcodeScannerModule;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

/**
 * K21/N900终端的设备控制器
 */
public class K21DeviceControllerImpl extends DeviceControllerImpl {
	private static K21DeviceControllerImpl instance;

	/** N900KeyBoardNumberActivity 取用的当前密码输入 */
	public static PinManger pinManger;

	/** 启动密码键盘界面用的应用上下文 */
	private Context context;

	protected K21DeviceControllerImpl() {
	}

	public static synchronized K21DeviceControllerImpl getInstance() {
		if (instance == null) {
			instance = new K21DeviceControllerImpl();
		}
		return instance;
	}

	@Override
	public void init(Context context, String providerName, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		this.context = context;
		super.init(context, providerName, connParams, listener);
	}

	/**
	 * 在密码键盘界面输入PIN，等界面交回结果
	 *
	 * @param message 账号
	 * @param acceptLength 最大密码长度
	 * @param confirm 提示信息（界面自有提示）
	 */
	@Override
	public PinInputEvent startPininput(String message, int acceptLength, String confirm) {
		showPinPad(message, acceptLength, null);
		pinManger.waitResult();
		return pinManger.getEvent();
	}

	/** 同上，结果交给listener，不等待 */
	@Override
	public void startPininput(String message, int acceptLength, String confirm,
			final DeviceEventListener<PinInputEvent> listener) {
		showPinPad(message, acceptLength, new DeviceEventListener<K21PininutEvent>() {
			public void onEvent(K21PininutEvent event, Handler handler) {
				listener.onEvent(event, handler);
			}

			public Handler getUIHandler() {
				return listener.getUIHandler();
			}
		});
	}

	/** 先备好pinManger（界面onCreate即取用），再启动界面 */
	private void showPinPad(String account, int maxLength, DeviceEventListener<K21PininutEvent> listener) {
		K21Pininput pinInput = (K21Pininput) device().getStandardModule(ModuleType.COMMON_PININPUT);
		pinManger = new PinManger(pinInput, listener, AccountInputType.PAN, account, maxLength);
		context.startActivity(new Intent(context, N900KeyBoardNumberActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
