package com.newland.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.common.ByteUtils;
import com.newland.controller.DeviceController;
import com.newland.controller.SwipCallback;
import com.newland.eptok.EptokFunction;
import com.newland.me.DeviceManager;
import com.newland.me.SupportMSDAlgorithm;
import com.newland.me.module.cardreader.CardReaderModuleImpl;
import com.newland.me.module.lcd.LcdModule;
import com.newland.me.module.swiper.SwiperModuleImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.common.Const;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * ME3x终端（音频口、蓝牙）的设备控制器：经DeviceManager连接终端，其上的操作交给终端及其模块。
 */
public class DeviceControllerImpl implements DeviceController {
	private static DeviceControllerImpl instance;
	/** SwipResultFunction的结果：刷磁条卡、插IC卡、刷卡失败、超时无卡、取消 */
	private static final int SWIPED = 0, IC_CARD = 1, FAILED = 2, TIMED_OUT = 3, CANCELED = 4;
	private static final SwiperReadModel[] ALL_TRACKS = {SwiperReadModel.READ_FIRST_TRACK,
			SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK};

	protected final DeviceManager deviceManager = new DeviceManager();
	/** 最近一次失败的错误码，如"05"设备断开 */
	protected String statetCode = "00";
	/** 刷卡结果与EMV结果的接收者：最近一次swipCard的回调，或SetCurrentCaller设的调用者 */
	protected volatile SwipCallback caller;
	private volatile SwipResult currentSwipResult;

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

	/** 终端登记的密码键盘模块 */
	protected PinInput pinInput() {
		return (PinInput) device().getStandardModule(ModuleType.COMMON_PININPUT);
	}

	/** 允许的密码长度 min..max */
	private static byte[] pinLengths(int min, int max) {
		byte[] lengths = new byte[max - min + 1];
		for (int i = 0; i < lengths.length; i++) {
			lengths[i] = (byte) (min + i);
		}
		return lengths;
	}

	/** 工作密钥由同一索引的主密钥加密，下载到该索引 */
	public void updateWorkingKey(int workingKeyIndex, WorkingKeyType type, byte[] sessionKeyEnvelope,
			byte[] sessionKeyCheck) {
		pinInput().loadWorkingKey(type, workingKeyIndex, workingKeyIndex, sessionKeyEnvelope, sessionKeyCheck);
	}

	public void updateWorkingKey4me15(int workingKeyIndex, WorkingKeyType type, byte[] sessionKeyEnvelope,
			byte[] sessionKeyCheck) {
		updateWorkingKey(workingKeyIndex, type, sessionKeyEnvelope, sessionKeyCheck);
	}

	/**
	 * 显示cardInfoEnum，在终端上等刷卡或插卡，刷卡时读以索引2的数据工作密钥加密的磁道（EptokFunction.posType为0时只读二磁道），
	 * unpredictableNumber随之送出，作KSN带回；再在另一线程把结果交给callback
	 */
	public void swipCard(String cardInfoEnum, final byte[] unpredictableNumber, final long timeout,
			final TimeUnit unit, final SwipCallback callback) {
		caller = callback;
		currentSwipResult = null;
		final Device device = device();
		showMessage(cardInfoEnum);
		new Thread(new Runnable() {
			public void run() {
				callback.SwipResultFunction(readCard(device, unpredictableNumber, timeout, unit));
			}
		}, "swipCard").start();
	}

	private int readCard(Device device, byte[] unpredictableNumber, long timeout, TimeUnit unit) {
		try {
			OpenCardType card = cardReader(device).openCardReader(
					new OpenCardType[] {OpenCardType.SWIPER, OpenCardType.ICCARD}, timeout, unit);
			if (card == null) {
				return CANCELED;
			}
			if (card != OpenCardType.SWIPER) {
				return IC_CARD;
			}
			SwiperReadModel[] tracks = EptokFunction.posType == 0
					? new SwiperReadModel[] {SwiperReadModel.READ_SECOND_TRACK} : ALL_TRACKS;
			currentSwipResult = swiper(device).readEncryptResult(tracks, new WorkingKey(2, unpredictableNumber),
					SupportMSDAlgorithm.getMSDAlgorithm("BY_EPTOK_MODEL"));
			return currentSwipResult.getRsltType() == SwipResultType.SUCCESS ? SWIPED : FAILED;
		} catch (ProcessTimeoutException e) {
			return TIMED_OUT;
		} catch (RuntimeException e) {
			return FAILED;
		}
	}

	/** 显示cardInfoEnum，等刷卡并读明文磁道；取消、超时或插了别的卡时返回null */
	public SwipResult swipCardForPlain(String cardInfoEnum, long timeout, TimeUnit unit) {
		Device device = device();
		showMessage(cardInfoEnum);
		try {
			if (cardReader(device).openCardReader(new OpenCardType[] {OpenCardType.SWIPER}, timeout,
					unit) != OpenCardType.SWIPER) {
				return null;
			}
		} catch (ProcessTimeoutException e) {
			return null;
		}
		SwipResult result = swiper(device).readPlainResult(ALL_TRACKS);
		return result.getRsltType() == SwipResultType.SUCCESS ? result : null;
	}

	private static CardReaderModuleImpl cardReader(Device device) {
		return (CardReaderModuleImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
	}

	private static SwiperModuleImpl swiper(Device device) {
		return (SwiperModuleImpl) device.getStandardModule(ModuleType.COMMON_SWIPER);
	}

	/**
	 * 在终端键盘上输入PIN，以索引2的PIN工作密钥加密，限时60秒
	 *
	 * @param message 账号
	 * @param acceptLength 最大密码长度
	 * @param confirm 提示信息
	 * @return 输入结果；用户取消时为null
	 */
	public PinInputEvent startPininput(String message, int acceptLength, String confirm) {
		return pinInput().startStandardPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.PAN, message,
				acceptLength, pinLengths(0, acceptLength), true, confirm, 60, TimeUnit.SECONDS);
	}

	public void startPininput(String message, int acceptLength, String confirm,
			DeviceEventListener<PinInputEvent> listener) {
		pinInput().startStandardPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.PAN, message,
				acceptLength, pinLengths(0, acceptLength), true, confirm, 60, TimeUnit.SECONDS, listener);
	}

	public void showMessage(String message) {
		showMessageWithinTime(message, 0);
	}

	/** 在终端屏上显示time秒（0为一直显示）；没有屏的终端（K21）什么也不做 */
	public void showMessageWithinTime(String message, int time) {
		LcdModule lcd = lcd();
		if (lcd != null) {
			lcd.showMessage(message, time);
		}
	}

	public void clearScreen() {
		LcdModule lcd = lcd();
		if (lcd != null) {
			lcd.clearScreen();
		}
	}

	private LcdModule lcd() {
		return (LcdModule) device().getStandardModule(ModuleType.COMMON_LCD);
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

	/** 以数据工作密钥ECB加密 */
	public byte[] encrypt(WorkingKey workingKey, byte[] data) {
		return pinInput().encrypt(workingKey, EncryptType.ECB, data, null);
	}

	/** ANSI X9.9 MAC */
	public MacResult caculateMac(WorkingKey workingKey, byte[] data) {
		return pinInput().calcMac(MacAlgorithm.X99, KeyManageType.MKSK, workingKey, data);
	}

	/**
	 * 明文密码输入：终端以本次随机的外部密钥加密PIN块，再以同一密钥解密，去掉账号得出密码
	 *
	 * @param time 超时时间（秒）
	 * @return 密码；用户取消时为null
	 */
	public String inputPlainPwd(String cardNo, String message, int min, int max, long time) {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		WorkingKey key = new WorkingKey(0, random);
		PinInputEvent event = pinInput().startStandardPinInput(key, KeyManageType.MKSK, AccountInputType.PAN, cardNo,
				max, pinLengths(min, max), false, message, time, TimeUnit.SECONDS);
		if (event == null) {
			return null;
		}
		byte[] block = pinInput().decrypt(key, EncryptType.ECB, event.getEncrypPin(), null);
		String pinField = ISOUtils.hexString(ByteUtils.process(block, ByteUtils.getPanInfo(cardNo)));
		return pinField.substring(2, 2 + Integer.parseInt(pinField.substring(0, 2)));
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
		return currentSwipResult;
	}

	public void SetCurrentCaller(EptokFunction caller) {
		this.caller = caller;
	}

	public void emvSecondAuth(String onlineData) {
		throw new UnsupportedOperationException("not supported yet");
	}

	public void emvStop() {
		throw new UnsupportedOperationException("not supported yet");
	}
}
