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
import com.newland.me.module.emv.EmvTransactionBase;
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
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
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

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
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
	/** IC卡数据（55域）的标签 */
	private static final int[] FIELD55_TAGS = {0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02,
			0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41, 0x8A, 0xDF31};
	/** 正在进行的EMV交易，没有时为null */
	private volatile EmvTransController emvController;
	/** emvStop取消了当前的EMV交易 */
	private volatile boolean emvStopped;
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
	public static byte[] pinLengths(int min, int max) {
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

	/**
	 * 在终端的EMV模块上对插入的IC卡做一笔交易（金额以元为单位，其它金额可为空）；联机请求或脱机结果经
	 * 刷卡回调的emvTransFunction以step 0送回
	 */
	public void emvTransStart(String authorizedAmount, String otherAmount, long timeout) {
		emvStopped = false;
		emvController = emv().getEmvTransController(new EmvListener());
		emvController.startEmv(amount(authorizedAmount), amount(otherAmount), false);
	}

	private static BigDecimal amount(String amount) {
		return amount == null || amount.length() == 0 ? null : new BigDecimal(amount);
	}

	/** 下载一个AID的参数TLV */
	public void addAid(byte[] aid) {
		emv().addAIDWithDataSource(aid);
	}

	/** 下载RID下索引为index的CA公钥 */
	public void addCapk(byte[] rid, byte[] modul, byte[] checksum, byte[] exponent, String expiry, int index) {
		TLVPackage key = new TLVPackage();
		key.append(0x9F22, new byte[] {(byte) index});
		key.append(0xDF02, modul);
		key.append(0xDF04, exponent);
		key.append(0xDF03, checksum);
		key.append(0xDF05, ISOUtils.str2bcd(expiry, true));
		emv().addCAPublicKey(rid, new CAPublicKey(key.pack()));
	}

	public SwipResult getCurrentSwipResult() {
		return currentSwipResult;
	}

	public void SetCurrentCaller(EptokFunction caller) {
		this.caller = caller;
	}

	/**
	 * 以联机应答的55域（十六进制）做二次授权；同意时交易数据以step 1送回，拒绝时送回拒绝（出错时由
	 * onError送回）
	 */
	public void emvSecondAuth(String onlineData) {
		EmvTransInfo info = emvController.secondIssuance(new SecondIssuanceRequest(ISOUtils.hex2byte(onlineData)));
		Integer result = info.getExecuteRslt();
		if (result != null) {
			reportEmv(1, result == EmvTransactionBase.RESULT_APPROVED ? 0 : result, info, "交易拒绝");
		}
	}

	/** 取消正在进行的EMV交易，刷卡回调收到状态14 */
	public void emvStop() {
		EmvTransController controller = emvController;
		if (controller != null) {
			emvStopped = true;
			controller.cancelEmv();
		}
	}

	private EmvModule emv() {
		return (EmvModule) device().getStandardModule(ModuleType.COMMON_EMV);
	}

	/**
	 * 把EMV结果交给刷卡回调：status为0时带二磁道等效数据、随机数（9F37）、卡号、卡序列号、55域和有效期，
	 * 否则卡号处为错误说明
	 */
	private void reportEmv(int step, int status, EmvTransInfo info, String error) {
		if (status != 0) {
			caller.emvTransFunction(step, status, null, null, null, error, null, null, null);
			return;
		}
		TLVPackage all = TLVPackage.unpack(info.pack());
		TLVPackage field55 = new TLVPackage();
		for (int tag : FIELD55_TAGS) {
			if (all.hasTag(tag)) {
				field55.append(tag, all.getValue(tag));
			}
		}
		caller.emvTransFunction(step, 0, hex(all.getValue(0x57)), null, hex(all.getValue(0x9F37)), info.getCardNo(),
				info.getCardSequenceNumber(), field55.pack(), info.getCardExpirationDate());
	}

	private static String hex(byte[] value) {
		return value == null ? null : ISOUtils.hexString(value);
	}

	/** emvTransStart的交易监听：选卡上第一个应用，确认读卡，把联机请求和结束送回 */
	private class EmvListener implements EmvControllerListener {
		public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) {
			byte[] candidates = info.getExternal(0xDF7D);
			controller.selectApplication(Arrays.copyOfRange(candidates, 2, 2 + candidates[1]));
		}

		public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) {
			controller.transferConfirm(true);
		}

		/** 联机PIN由终端按联机PIN配置输入，不经这里 */
		public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) {
		}

		public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
			reportEmv(0, 0, info, null);
		}

		/** 脱机同意时同联机请求一样送回交易数据；emvStop取消时为状态14 */
		public void onEmvFinished(boolean approved, EmvTransInfo info) {
			reportEmv(0, approved ? 0 : emvStopped ? 14 : EmvTransactionBase.RESULT_DECLINED, info, "交易拒绝");
		}

		public void onFallback(EmvTransInfo info) {
			reportEmv(0, EmvTransactionBase.RESULT_CANCEL, info, "请刷磁条卡");
		}

		public void onError(EmvTransController controller, Exception e) {
			reportEmv(0, EmvTransactionBase.RESULT_ERROR, null, String.valueOf(e.getMessage()));
		}
	}
}
