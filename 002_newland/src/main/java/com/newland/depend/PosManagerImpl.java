package com.newland.depend;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInformation;
import com.newland.depend.entity.ReadCardInfo;
import com.newland.depend.enums.CARD_STATE;
import com.newland.depend.enums.DataEncryptTypeEnum;
import com.newland.depend.enums.MediaTypeEnum;
import com.newland.impl.DeviceControllerImpl;
import com.newland.me.DeviceManager;
import com.newland.me.DeviceManager.DeviceConnState;
import com.newland.me.module.buzzer.BuzzerModule;
import com.newland.me.module.cardreader.CardReaderModuleImpl;
import com.newland.me.module.emv.EmvTransactionBase;
import com.newland.me.module.indicator.IndicatorLightModule;
import com.newland.me.module.lcd.LcdModule;
import com.newland.me.module.swiper.SwiperModuleImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.usb.UsbV100ConnParams;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * PosManager的实现：经DeviceManager和ME3x驱动连接终端，每个向终端发问的操作在自己的线程上经终端及其模块完成，
 * 以delegate的回调结束；终端拒绝或链路断开时回调onReceiveErrorCode(终端的错误码, 消息)。
 * 应用经 {@code new PosManagerImpl().sharedInstance(context, delegate)} 取得共用的实例。
 */
public class PosManagerImpl implements PosManager {
	private static final String ME3X_DRIVER = "com.newland.me.ME3xDriver";
	/** 没有终端错误码的失败（链路断开、未连接等）所报的码，与指令框架所用的相同 */
	private static final int UNKNOWN_CODE = -100;
	/** 终端的设备参数标签：序列号，语言 */
	private static final int TAG_SN = 0x9F01;
	private static final int TAG_LANGUAGE = 0x9F04;
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static PosManagerImpl shared;

	private Context context;
	private PosManagerDelegate delegate;
	private volatile DeviceManager deviceManager = new DeviceManager();
	private Discovery discovery;

	/** 在终端上做的一件事，在自己的线程上运行 */
	private interface Job {
		void run(Device device);
	}

	public PosManager sharedInstance(Context context, PosManagerDelegate delegate) {
		synchronized (PosManagerImpl.class) {
			if (shared == null) {
				shared = this;
			}
		}
		shared.context = context.getApplicationContext();
		shared.delegate = delegate;
		return shared;
	}

	/** 在自己的线程上向已连接的终端发问；失败时回调onReceiveErrorCode */
	private void ask(final Job job) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Device device = deviceManager.getDevice();
					if (device == null || !device.isAlive()) {
						throw new DeviceOutofLineException("device is not connected");
					}
					job.run(device);
				} catch (RuntimeException e) {
					report(e, e.getMessage());
				}
			}
		}, "PosManager").start();
	}

	/** 以终端的错误码（没有时为UNKNOWN_CODE）回调onReceiveErrorCode */
	private void report(Exception e, String message) {
		delegate.onReceiveErrorCode(e instanceof DeviceRTException ? ((DeviceRTException) e).getCode() : UNKNOWN_CODE,
				message);
	}

	/*---------------------------蓝牙扫描------------------------------------------*/

	/** 一次蓝牙扫描：在自己的线程上逐个报告找到的设备，扫描结束时报告全部 */
	private class Discovery extends BroadcastReceiver {
		private final ArrayList<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
		private final HandlerThread thread = new HandlerThread("PosManager-bluetooth");

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && !found.contains(device)) {
					found.add(device);
					delegate.onScannerResult(device);
				}
			} else {
				endDiscovery(this);
			}
		}
	}

	public synchronized void scanBlueDevice(final int timeOut) {
		endDiscovery(discovery);
		final Discovery scan = new Discovery();
		scan.thread.start();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(scan, filter, null, new Handler(scan.thread.getLooper()));
		discovery = scan;
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(timeOut * 1000L);
				} catch (InterruptedException e) {
					// ends the scan now
				}
				endDiscovery(scan);
			}
		}, "PosManager-scan").start();
	}

	public void stopScanning() {
		endDiscovery(discovery);
	}

	private synchronized void endDiscovery(Discovery scan) {
		if (scan == null || scan != discovery) {
			return;
		}
		discovery = null;
		context.unregisterReceiver(scan);
		scan.thread.quitSafely();
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		delegate.discoverComplete(scan.found);
	}

	/*---------------------------连接------------------------------------------*/

	public void connectDeviceByBluetooth(int timeOut, String address) {
		connect(new BlueToothV100ConnParams(address), timeOut);
	}

	public void connectDeviceByUSB() {
		connect(new UsbV100ConnParams(context), 0);
	}

	/**
	 * 先断开已有的连接，再在时限（秒，0为不限）内连接终端：成功回调onConnectSucc，无应答或失败回调onConnectTimeOut。
	 * 超时后才连上的终端随即断开。
	 */
	private void connect(final DeviceConnParams params, final int timeOut) {
		new Thread(new Runnable() {
			public void run() {
				deviceManager.destroy();
				final DeviceManager manager = new DeviceManager();
				manager.init(context, ME3X_DRIVER, params, new DeviceEventListener<ConnectionCloseEvent>() {
					public void onEvent(ConnectionCloseEvent event, Handler handler) {
						if (manager == deviceManager) {
							delegate.onDeviceDisconnect();
						}
					}

					public Handler getUIHandler() {
						return null;
					}
				});
				Thread connecting = new Thread(new Runnable() {
					public void run() {
						try {
							manager.connect();
						} catch (Exception e) {
							// nothing answered: reported as a timeout
						}
					}
				}, "PosManager-connect");
				connecting.start();
				try {
					connecting.join(timeOut * 1000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (manager.getDeviceConnState() == DeviceConnState.CONNECTED) {
					deviceManager = manager;
					delegate.onConnectSucc();
				} else {
					delegate.onConnectTimeOut();
					manager.destroy();
				}
			}
		}, "PosManager").start();
	}

	public void disconnectDevice() {
		deviceManager.destroy();
	}

	public boolean isConnected() {
		return deviceManager.getDeviceConnState() == DeviceConnState.CONNECTED;
	}

	/*---------------------------设备------------------------------------------*/

	public void getDeviceInfo() {
		ask(new Job() {
			public void run(Device device) {
				DeviceInfo info = device.getDeviceInfo();
				DeviceInformation information = new DeviceInformation();
				byte[] sn = device.getDeviceParams(TAG_SN).getValue(TAG_SN);
				information.setSn(sn == null ? info.getSN() : new String(sn, GB2312));
				information.setFirmwareVer(info.getFirmwareVer());
				information.setAppVer(info.getAppVer());
				information.setBootVersion(info.getBootVersion());
				information.setBattery(device.getBatteryInfo().getLevel());
				information.setSupportPrint(info.isSupportPrint());
				information.setSupportLCD(info.isSupportLCD());
				delegate.onGetDeviceInfo(information);
			}
		});
	}

	/** 回调的时间格式同终端：yyyyMMddHHmmss */
	public void getDeviceDateTime() {
		ask(new Job() {
			public void run(Device device) {
				Date date = device.getDeviceDate();
				delegate.onGetDateTimeSucc(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date));
			}
		});
	}

	public void setDeviceDateTime(final Date date) {
		ask(new Job() {
			public void run(Device device) {
				device.setDeviceDate(date);
				delegate.onSetDateTimeSucc();
			}
		});
	}

	/** type为参数的TLV标签 */
	public void setParam(final int type, final byte[] point) {
		ask(new Job() {
			public void run(Device device) {
				TLVPackage params = new TLVPackage();
				params.append(type, point);
				device.setDeviceParams(params);
				delegate.onSetParamSucc();
			}
		});
	}

	public void getParam(final int type) {
		ask(new Job() {
			public void run(Device device) {
				delegate.onGetParamSucc(device.getDeviceParams(type).getValue(type));
			}
		});
	}

	/** 语言作为设备参数TAG_LANGUAGE送到终端 */
	public void setLanguageTpye(final String languageTpye) {
		ask(new Job() {
			public void run(Device device) {
				TLVPackage params = new TLVPackage();
				params.append(TAG_LANGUAGE, languageTpye.getBytes(GB2312));
				device.setDeviceParams(params);
				delegate.onSetLanguageTypeSucc();
			}
		});
	}

	/*---------------------------密钥------------------------------------------*/

	private static PinInput pinInput(Device device) {
		return (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
	}

	/** 主密钥以明文下载；keyLen为PIN密钥长度 */
	public void loadMainKey(final int keyIndex, final int keyLen, final byte[] keyData, final byte[] checkData) {
		ask(new Job() {
			public void run(Device device) {
				pinInput(device).loadMainKey(KekUsingType.PLAIN, keyIndex, keyData, checkData, keyLen);
				delegate.onLoadMainKeySucc();
			}
		});
	}

	/** 工作密钥由keyIndex的主密钥加密，存入同一索引 */
	public void loadWorkingKey(final WorkingKeyType type, final int keyIndex, final byte[] keyData,
			final byte[] checkValue, int keyVersion) {
		ask(new Job() {
			public void run(Device device) {
				pinInput(device).loadWorkingKey(type, keyIndex, keyIndex, keyData, checkValue);
				delegate.onLoadWorkingKeySucc();
			}
		});
	}

	public void loadIpek(final int keyIndex, final byte[] keyData, final byte[] ksnData, final byte[] checkValue,
			int keyVersion) {
		ask(new Job() {
			public void run(Device device) {
				loadKsn(device, KSNKeyType.IPEK, keyIndex, keyData, ksnData, checkValue);
				delegate.onLoadIPEKSucc();
			}
		});
	}

	/** 终端报告的KSN加上offlineTransNum后写回 */
	public void increaseKSN(final int offlineTransNum) {
		ask(new Job() {
			public void run(Device device) {
				String ksn = device.getDeviceInfo().getKSN();
				BigInteger next = new BigInteger(ksn, 16).add(BigInteger.valueOf(offlineTransNum));
				loadKsn(device, KSNKeyType.KSN, 0, null,
						ISOUtils.hex2byte(String.format("%0" + ksn.length() + "X", next)), null);
				delegate.onIncreaseKsnSucc();
			}
		});
	}

	private static void loadKsn(Device device, KSNKeyType type, int keyIndex, byte[] ipek, byte[] ksn, byte[] checkValue) {
		if (pinInput(device).loadIPEK(type, keyIndex, ipek, ksn, ksn.length, checkValue) != KSNLoadResult.SUCCESS) {
			throw new DeviceRTException(-103, "load " + type + " failed");
		}
	}

	/*---------------------------EMV参数------------------------------------------*/

	private static EmvModule emv(Device device) {
		return (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
	}

	/** EMV模块只报告成败，失败时以UNKNOWN_CODE报告 */
	private static void check(boolean done, String operation) {
		if (!done) {
			throw new DeviceRTException(UNKNOWN_CODE, operation + " failed");
		}
	}

	/** aids为AID参数的TLV（十六进制，含9F06）；终端的AID表接触、非接共用 */
	public void addAID(MediaTypeEnum meidiaType, final String aids) {
		ask(new Job() {
			public void run(Device device) {
				check(emv(device).addAIDWithDataSource(ISOUtils.hex2byte(aids)), "add AID");
				delegate.onAddAIDSucc();
			}
		});
	}

	public void clearAIDs() {
		ask(new Job() {
			public void run(Device device) {
				check(emv(device).clearAllAID(), "clear AIDs");
				delegate.onClearAIDsSucc();
			}
		});
	}

	/** capks为CA公钥的TLV（十六进制，含9F06 RID、9F22索引） */
	public void addCAPublicKey(final String capks) {
		ask(new Job() {
			public void run(Device device) {
				check(emv(device).addCAPublicKeyWithDataSource(ISOUtils.hex2byte(capks)), "add CA public key");
				delegate.onAddCAPKSucc();
			}
		});
	}

	public void getAIDInfoList() {
		ask(new Job() {
			public void run(Device device) {
				delegate.onGetAIDListSucc(emv(device).fetchAllAID());
			}
		});
	}

	public void clearCAPKs() {
		ask(new Job() {
			public void run(Device device) {
				check(emv(device).clearAllCAPublicKey(), "clear CA public keys");
				delegate.onClearCAPKSucc();
			}
		});
	}

	public void setTerminalParams(final TerminalConfig terminalParams) {
		ask(new Job() {
			public void run(Device device) {
				check(emv(device).setTrmnlParams(terminalParams), "set terminal params");
				delegate.onSetTerminalParamsSucc();
			}
		});
	}

	/*---------------------------屏幕、蜂鸣器、指示灯------------------------------------------*/

	private static LcdModule lcd(Device device) {
		return (LcdModule) device.getStandardModule(ModuleType.COMMON_LCD);
	}

	public void clearScreen() {
		ask(new Job() {
			public void run(Device device) {
				lcd(device).clearScreen();
				delegate.onClearScreenSucc();
			}
		});
	}

	public void showMessageWithinTime(final String content, final int times) {
		ask(new Job() {
			public void run(Device device) {
				lcd(device).showMessage(content, times);
				delegate.onShowMessageSucc();
			}
		});
	}

	public void callBuzzer(final int times, final int freq, final int startDelay, final int endDelay) {
		ask(new Job() {
			public void run(Device device) {
				((BuzzerModule) device.getStandardModule(ModuleType.COMMON_BUZZER)).callBuzzer(times, freq, startDelay,
						endDelay);
				delegate.onCallBuzzerSucc();
			}
		});
	}

	/** lightIndex的每一位是一盏灯（0红、1绿、2蓝），逐盏操作 */
	public void operateLight(final String lightIndex, final int flashTime, final int stard, final int op) {
		ask(new Job() {
			public void run(Device device) {
				IndicatorLightModule lights = (IndicatorLightModule) device
						.getStandardModule(ModuleType.COMMON_INDICATOR_LIGHT);
				for (char light : lightIndex.toCharArray()) {
					lights.operateLight(Character.digit(light, 10), flashTime, stard, op);
				}
				delegate.onOperateLightSucc();
			}
		});
	}

	/*---------------------------交易------------------------------------------*/

	/** 正在进行的IC卡交易，没有时为null */
	private volatile EmvTransController emvController;
	/** 最近读到的卡，PIN输入以其卡号为账号 */
	private volatile CardInfoEntity card;

	/** 取消正在等卡的读卡和正在进行的IC卡交易 */
	public void cancelTrade() {
		ask(new Job() {
			public void run(Device device) {
				EmvTransController controller = emvController;
				emvController = null;
				if (controller != null) {
					controller.cancelEmv();
				}
				device.reset();
				delegate.onCancelTradeSucc();
			}
		});
	}

	/**
	 * 显示text，在timeout秒内等openCardType所列的方式读卡：刷卡读isEncrypt时以wkIndex的数据密钥加密的磁道；插卡时报告
	 * IC_CARD，以amount、cashback做EMV交易，卡上有多个应用时requestSelectApplication；挥卡时报告RF_CARD，做qPBOC交易。
	 * 联机请求或交易结果以onReadCardSucc送回，IC卡数据为plainTag所列的标签（未给时为全部）和以数据密钥加密的cipherTag所列的标签。
	 */
	public void startReadCard(final ReadCardInfo readCardInfo) {
		ask(new Job() {
			public void run(Device device) {
				if (readCardInfo.getText() != null) {
					lcd(device).showMessage(readCardInfo.getText(), 0);
				}
				OpenCardType type = ((CardReaderModuleImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER))
						.openCardReader(readCardInfo.getOpenCardType(), readCardInfo.getTimeout(), TimeUnit.SECONDS);
				if (type == OpenCardType.SWIPER) {
					readCardSucc(swiped(device, readCardInfo));
				} else if (type == OpenCardType.ICCARD) {
					delegate.onCheckCardStateSucc(CARD_STATE.IC_CARD);
					EmvTransController controller = emv(device).getEmvTransController(new Trade(device, readCardInfo));
					emvController = controller;
					controller.startEmv(readCardInfo.getAmout(), readCardInfo.getCashback(), false);
				} else if (type == OpenCardType.RFCARD) {
					delegate.onCheckCardStateSucc(CARD_STATE.RF_CARD);
					EmvTransInfo info = ((QPBOCModule) device.getStandardModule(ModuleType.COMMON_QPBOC))
							.startQPBOC(readCardInfo.getAmout(), readCardInfo.getTimeout(), TimeUnit.SECONDS);
					readCardSucc(chipCard(device, readCardInfo, info, type));
				}
			}
		});
	}

	private static CardInfoEntity swiped(Device device, ReadCardInfo request) {
		SwiperModuleImpl swiper = (SwiperModuleImpl) device.getStandardModule(ModuleType.COMMON_SWIPER);
		KeyManageType keys = request.getType() == DataEncryptTypeEnum.DUKPT ? KeyManageType.DUKPT : KeyManageType.MKSK;
		SwipResult result = request.isEncrypt() ? swiper.readEncryptResult(SwiperReadModel.values(),
				new WorkingKey(request.getWkIndex()), new MSDAlgorithm(keys, 0, 0))
				: swiper.readPlainResult(SwiperReadModel.values());
		if (result.getRsltType() != SwipResultType.SUCCESS) {
			throw new DeviceRTException(UNKNOWN_CODE, "swipe failed");
		}
		CardInfoEntity entity = new CardInfoEntity();
		entity.setCardType(OpenCardType.SWIPER.ordinal());
		entity.setKsn(result.getKsn());
		entity.setStrTrack1(result.getFirstTrackData());
		entity.setStrTrack2(result.getSecondTrackData());
		entity.setStrTrack3(result.getThirdTrackData());
		entity.setCardNo(result.getAccount().getAcctNo());
		entity.setExpiryDate(result.getValidDate());
		return entity;
	}

	/** IC卡或非接卡交易的结果；cardType为读卡方式的序号（0刷卡、1插卡、2挥卡） */
	private static CardInfoEntity chipCard(Device device, ReadCardInfo request, EmvTransInfo info, OpenCardType type) {
		CardInfoEntity entity = new CardInfoEntity();
		entity.setCardType(type.ordinal());
		entity.setExecuteRslt(info.getExecuteRslt());
		entity.setCardNo(info.getCardNo());
		entity.setPanSeqNo(info.getCardSequenceNumber());
		entity.setExpiryDate(info.getCardExpirationDate());
		byte[] track2 = info.getExternal(0x57);
		entity.setStrTrack2(track2 == null ? null : ISOUtils.hexString(track2).getBytes());
		entity.setIccDataPlain(tlv(info, request.getPlainTag()));
		if (request.isEncrypt() && request.getCipherTag() != null) {
			byte[] plain = tlv(info, request.getCipherTag());
			entity.setIccDataEncrypt(pinInput(device).encrypt(new WorkingKey(request.getWkIndex()), EncryptType.ECB,
					Arrays.copyOf(plain, (plain.length + 7) / 8 * 8), null));
		}
		return entity;
	}

	/** 交易信息中tags所列的标签（tags为null时为全部） */
	private static byte[] tlv(EmvTransInfo info, List<Integer> tags) {
		if (tags == null) {
			return info.pack();
		}
		TLVPackage found = new TLVPackage();
		for (int tag : tags) {
			if (info.getExternal(tag) != null) {
				found.append(tag, info.getExternal(tag));
			}
		}
		return found.pack();
	}

	private void readCardSucc(CardInfoEntity entity) {
		card = entity;
		delegate.onReadCardSucc(entity);
	}

	/** 读卡发起的IC卡交易：应用选择交给应用，确认读卡，联机请求和结束送回 */
	private class Trade implements EmvControllerListener {
		private final Device device;
		private final ReadCardInfo request;

		Trade(Device device, ReadCardInfo request) {
			this.device = device;
			this.request = request;
		}

		/** 卡上可选的应用（依次为各应用的4F标签），以addSelectApplication回答 */
		public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) {
			delegate.requestSelectApplication(info.getExternal(0xDF7D));
		}

		public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) {
			controller.transferConfirm(true);
		}

		/** 联机PIN由startPinInput在终端上输入，不经这里 */
		public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) {
		}

		public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
			readCardSucc(chipCard(device, request, info, OpenCardType.ICCARD));
		}

		/** 脱机同意或拒绝；cancelTrade取消的交易不再报告 */
		public void onEmvFinished(boolean approved, EmvTransInfo info) {
			if (emvController != null) {
				emvController = null;
				readCardSucc(chipCard(device, request, info, OpenCardType.ICCARD));
			}
		}

		public void onFallback(EmvTransInfo info) {
			emvController = null;
			delegate.onReceiveErrorCode(EmvTransactionBase.RESULT_CANCEL, "请刷磁条卡");
		}

		public void onError(EmvTransController controller, Exception e) {
			emvController = null;
			report(e, e.getMessage());
		}
	}

	/** 正在进行的IC卡交易；没有时抛出 */
	private EmvTransController trade() {
		EmvTransController controller = emvController;
		if (controller == null) {
			throw new DeviceRTException(UNKNOWN_CODE, "no card transaction");
		}
		return controller;
	}

	/** application为requestSelectApplication所给的一个应用的AID */
	public void addSelectApplication(final byte[] application) {
		ask(new Job() {
			public void run(Device device) {
				trade().selectApplication(application);
			}
		});
	}

	/**
	 * 在终端键盘上输入PIN，以keyIndex的PIN工作密钥加密，最近读到的卡的卡号参与PIN块；屏上显示amount
	 *
	 * @param manageType 密钥管理方式
	 * @param maxLength 最大密码长度
	 * @param timeout 超时秒数
	 */
	public void startPinInput(final PinManageType manageType, final int keyIndex, final String amount,
			final int minLength, final String maxLength, final String timeout) {
		ask(new Job() {
			public void run(Device device) {
				CardInfoEntity read = card;
				int max = Integer.parseInt(maxLength);
				PinInputEvent event = pinInput(device).startStandardPinInput(new WorkingKey(keyIndex),
						(KeyManageType) manageType, read == null ? AccountInputType.NONE : AccountInputType.PAN,
						read == null ? null : read.getCardNo(), max, DeviceControllerImpl.pinLengths(minLength, max), true,
						amount, Long.parseLong(timeout), TimeUnit.SECONDS);
				if (event == null) {
					throw new DeviceRTException(UNKNOWN_CODE, "PIN input cancelled");
				}
				delegate.onInputPinCompleted(event.getEncrypPin(), event.getKsn());
			}
		});
	}

	/**
	 * 以发卡行的联机应答做二次授权，送回执行结果（1同意，2拒绝）和交易数据（TLV）
	 *
	 * @param onlineResponse 联机应答的55域（十六进制）
	 */
	public void secondIssuance(final String onlineResponse) {
		ask(new Job() {
			public void run(Device device) {
				EmvTransInfo info = trade().secondIssuance(new SecondIssuanceRequest(ISOUtils.hex2byte(onlineResponse)));
				emvController = null;
				if (info.getExecuteRslt() != null) {
					delegate.onSecondIssuance(info.getExecuteRslt(), info.pack());
				}
			}
		});
	}

	/** 以keyIndex的MAC工作密钥计算；random为终端报告的KSN */
	public void calculateMAC(final PinManageType macType, final int keyIndex, final byte[] data,
			final MacAlgorithm macAlgorithm) {
		ask(new Job() {
			public void run(Device device) {
				MacResult mac = pinInput(device).calcMac(macAlgorithm, (KeyManageType) macType, new WorkingKey(keyIndex),
						data);
				delegate.onGetMACSucc(mac.getKsn(), mac.getMac());
			}
		});
	}

	/** 以文件更新终端的固件，每送出一段报告进度（百分数）；更新完终端断开 */
	public void updateFirmware(final String filePath) {
		ask(new Job() {
			public void run(Device device) {
				device.updateApp(new File(filePath), new UpdateAppListener() {
					public void onDownloadStart(long total) {
					}

					public void onUpdateProgress(long percent, long bytes) {
						delegate.onUpdateFirmwareProcess(percent);
					}

					public void onDownloadComplete() {
						delegate.onUpdateFirmwareSucc();
					}

					public void onDownloadError(String message, Exception e) {
						report(e, message);
					}
				});
			}
		});
	}
}
