package com.newland.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.controller.DeviceController;
import com.newland.controller.SwipCallback;
import com.newland.eptok.EptokFunction;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.common.Const;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * ME3x终端（音频口、蓝牙）的设备控制器：经DeviceManager连接终端，其上的操作交给终端及其模块。
 */
public class DeviceControllerImpl implements DeviceController {
	private static DeviceControllerImpl instance;

	protected final DeviceManager deviceManager = new DeviceManager();
	/** 最近一次失败的错误码，如"05"设备断开 */
	protected String statetCode = "00";

	protected DeviceControllerImpl() {
	}

	public static synchronized DeviceControllerImpl getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	public void init(Context context, String providerName, DeviceConnParams connParams,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		deviceManager.init(context, providerName, connParams, listener);
	}

	public void destroy() {
		deviceManager.destroy();
	}

	public void connect() throws Exception {
		try {
			deviceManager.connect();
			statetCode = "00";
		} catch (Exception e) {
			statetCode = "05";
			throw e;
		}
	}

	public void disConnect() {
		deviceManager.disconnect();
	}

	public DeviceManager.DeviceConnState getDeviceConnState() {
		return deviceManager.getDeviceConnState();
	}

	public DeviceConnParams getDeviceConnParams() {
		return deviceManager.getDeviceConnParams();
	}

	public String getStatetCode() {
		return statetCode;
	}

	/** 已连接的终端；未连接时记错误码"05"并抛出 */
	protected Device device() {
		Device device = deviceManager.getDevice();
		if (device == null || !device.isAlive()) {
			statetCode = "05";
			throw new IllegalStateException("device is not connected");
		}
		return device;
	}

	public DeviceInfo getDeviceInfo() {
		return device().getDeviceInfo();
	}

	public byte[] getParam(int type) {
		return device().getDeviceParams(type).getValue(type);
	}

	public void setParam(int type, byte[] value) {
		TLVPackage params = new TLVPackage();
		params.append(type, value);
		device().setDeviceParams(params);
	}

	public void reset() {
		device().reset();
	}

	public void updateWorkingKey(int workingKeyIndex, WorkingKeyType type, byte[] sessionKeyEnvelope,
			byte[] sessionKeyCheck) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void updateWorkingKey4me15(int workingKeyIndex, WorkingKeyType type, byte[] sessionKeyEnvelope,
			byte[] sessionKeyCheck) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void swipCard(String cardInfoEnum, byte[] unpredictableNumber, long timeout, TimeUnit unit,
			SwipCallback callback) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public SwipResult swipCardForPlain(String cardInfoEnum, long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public PinInputEvent startPininput(String message, int acceptLength, String confirm) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void startPininput(String message, int acceptLength, String confirm,
			DeviceEventListener<PinInputEvent> listener) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void showMessage(String message) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void showMessageWithinTime(String message, int time) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void clearScreen() {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void printBitMap(int direct, Bitmap bitmap) {
		printer().print(direct, bitmap, PRINT_TIMEOUT, TimeUnit.SECONDS);
	}

	/** NSCONNECTOR_V100（K21）上str是打印脚本，其他连接打印GBK文字；打印失败时抛出 */
	public void printString(String str) {
		PrinterResult result;
		if (DeviceConnType.NSCONNECTOR_V100 == getDeviceConnParams().getConnectType()) {
			result = printer().printByScript(PrintContext.defaultContext(),
					str.getBytes(Charset.forName(Const.DEFAULT_CHARSET)), PRINT_TIMEOUT, TimeUnit.SECONDS);
		} else {
			result = printer().print(str, PRINT_TIMEOUT, TimeUnit.SECONDS);
		}
		if (result != PrinterResult.SUCCESS) {
			throw new DeviceRTException(-100, "print failed: " + result);
		}
	}

	public PrinterStatus getPrintStatus() {
		return printer().getStatus();
	}

	/** 一次打印等待终端应答的秒数 */
	private static final long PRINT_TIMEOUT = 60;

	/** 终端注册的打印机模块；没有打印机的终端（如ME30）抛出 */
	private Printer printer() {
		Printer printer = (Printer) device().getStandardModule(ModuleType.COMMON_PRINTER);
		if (printer == null) {
			throw new UnsupportedOperationException("the terminal has no printer");
		}
		return printer;
	}

	public byte[] encrypt(WorkingKey workingKey, byte[] data) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public MacResult caculateMac(WorkingKey workingKey, byte[] data) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public String inputPlainPwd(String cardNo, String message, int min, int max, long time) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void emvTransStart(String authorizedAmount, String otherAmount, long timeout) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void addAid(byte[] aid) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void addCapk(byte[] rid, byte[] index, byte[] modul, byte[] exponent, String checksum, int status) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public SwipResult getCurrentSwipResult() {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void SetCurrentCaller(EptokFunction caller) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void emvSecondAuth(String onlineData) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void emvStop() {
		throw new UnsupportedOperationException("not supported yet");
	}
}
