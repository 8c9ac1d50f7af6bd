package com.newland.me;

import com.newland.me.command.ResetCommand;
import com.newland.me.command.device.BatteryInfoCommand;
import com.newland.me.command.device.DeviceDateCommand;
import com.newland.me.command.device.EchoCommand;
import com.newland.me.command.device.FirmwareUpdateCommand;
import com.newland.me.command.device.GetDeviceParamsCommand;
import com.newland.me.command.device.PowerCommand;
import com.newland.me.command.device.SetDeviceDateCommand;
import com.newland.me.command.device.SetDeviceParamsCommand;
import com.newland.me.module.cardreader.CardReaderModule2;
import com.newland.me.module.emv.EmvModuleV2;
import com.newland.me.module.emv.QpbocModuleV2;
import com.newland.me.module.iccard.ICCardReaderModule;
import com.newland.me.module.keyboard.KeyboardModuleImpl;
import com.newland.me.module.lcd.LcdModuleImpl;
import com.newland.me.module.light.IndicatorLightModule;
import com.newland.me.pin.PinInputModule2;
import com.newland.me.module.printer.PrinterModule2;
import com.newland.me.rfcard.RFCardModuleImpl;
import com.newland.me.security.SecurityModuleImpl;
import com.newland.me.module.storage.StorageModuleImpl;
import com.newland.me.module.swiper.SwiperModule2;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceState;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.BaseMESeriesDevice;
import com.newland.mtypex.channel.DeviceChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MESeriesDevice extends BaseMESeriesDevice {

	private static DeviceLogger logger = DeviceLoggerFactory.getLogger(MESeriesDevice.class);

	private final Map<ModuleType, Module> standardModules = new HashMap<>();
	private final Map<String, Module> exModules = new HashMap<>();

	/**
	 * Modules are registered once here, so every module object exists for the whole life of the
	 * device and shares this instance.
	 */
	public MESeriesDevice(DeviceChannel deviceChannel) {
		super(deviceChannel);
		initModules();
	}
	
	/**
	 * Each module type maps to exactly one instance; a second put for the same type would replace
	 * the first.
	 */
	private void initModules() {
		standardModules.put(ModuleType.COMMON_LCD, new LcdModuleImpl(this));
		standardModules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModuleImpl(this));
		standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule2(this));
		standardModules.put(ModuleType.COMMON_PRINTER, new PrinterModule2(this));
		standardModules.put(ModuleType.COMMON_PININPUT, new PinInputModule2(this));
		standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule2(this));
		standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModule(this));
		standardModules.put(ModuleType.COMMON_ICCARDREADER, new ICCardReaderModule(this));
		standardModules.put(ModuleType.COMMON_SECURITY, new SecurityModuleImpl(this));
		standardModules.put(ModuleType.COMMON_EMV, new EmvModuleV2(this));
		standardModules.put(ModuleType.COMMON_RFCARDREADER, new RFCardModuleImpl(this));
		standardModules.put(ModuleType.COMMON_QPBOC, new QpbocModuleV2(this));
		standardModules.put(ModuleType.COMMON_STORAGE, new StorageModuleImpl(this));
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		// Device identity is read through the security module, so this depends on COMMON_SECURITY
		// being registered as a SecurityModule.
		return ((SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY)).getDeviceInfo();
	}

	@Override
	public DeviceState getDeviceState() {
		return null;
	}

	@Override
	public Date getDeviceDate() {
		DeviceDateCommand.DeviceDateResponse resp = (DeviceDateCommand.DeviceDateResponse) sendCommand(new DeviceDateCommand());
		return resp.getDate();
	}

	@Override
	public void setDeviceDate(Date date) {
		sendCommand(new SetDeviceDateCommand(date));
	}

	@Override
	public ModuleType[] getSupportStandardModule() {
		// HashMap gives no fixed order, so callers must not rely on the order of this array.
		Set<ModuleType> moduleTypes = standardModules.keySet();
		return moduleTypes.toArray(new ModuleType[moduleTypes.size()]);
	}

	@Override
	public Module getStandardModule(ModuleType moduleType) {
		return standardModules.get(moduleType);
	}

	@Override
	public String[] getSupportExModule() {
		Set<String> moduleTypes = exModules.keySet();
		return moduleTypes.toArray(new String[moduleTypes.size()]);
	}

	@Override
	public Module getExModule(String exModuleName) {
		return exModules.get(exModuleName);
	}

	@Override
	public void setDeviceParams(TLVPackage params) {
		sendCommand(new SetDeviceParamsCommand(params.pack()));
	}

	@Override
	public TLVPackage getDeviceParams(int... fields) {
		return ((GetDeviceParamsCommand.DeviceParamsResponse) sendCommand(new GetDeviceParamsCommand(fields))).getParams();
	}

	@Override
	public void reset() {
		// The reset command is sent from finally, so it still goes out even if cancelling the
		// current command throws.
		try {
			DeviceDateCommand.cancel();
		} finally {
			sendCommand(new ResetCommand());
		}
	}

	@Override
	public void sleep() {
		sendCommand(PowerCommand.sleep());
	}

	@Override
	public void shutdown() {
		sendCommand(PowerCommand.shutdown());
	}

	@Override
	public void cancelCurrentExecute() {
		DeviceDateCommand.cancel();
	}

	/**
	 * 发送数据包
	 */
	private void verifyUpdatePacket(FirmwareUpdateCommand cmd, byte[] data, int off, int len)
			throws NoSuchAlgorithmException {
		// The digest is taken before sending so it reflects exactly the bytes given to this
		// command, which can then be checked against what the device reports.
		byte[] expectedSha1 = sha1(data, off, len);
		FirmwareUpdateCommand.FirmwareUpdateResponse resp = (FirmwareUpdateCommand.FirmwareUpdateResponse) sendCommand(cmd);
		// Any code other than "00" stops the update before the digest is compared.
		if (!resp.getCode().equals("00")) {
			throw new DeviceInvokeException(resp.getCode(), "failed to invode update!");
		}
		byte[] realSha1 = resp.getSha1();
		// A digest mismatch means the device did not hold the same bytes, so the whole update is
		// aborted.
		if (!Arrays.equals(expectedSha1, realSha1)) {
			throw new DeviceInvokeException(
					"expected sha-1 :" + Dump.getHexDump(expectedSha1) + ", but actually is: " + Dump.getHexDump(realSha1));
		}
	}

	/**
	 * 发送数据包序列
	 */
	private void sendFirmware(InputStream in) throws IOException, NoSuchAlgorithmException {
		// One 1024-byte buffer is reused for every chunk, so each chunk must be fully sent and
		// verified before the next read overwrites it.
		byte[] buff = new byte[1024];
		int idx;
		boolean first = true;
		try {
			// The loop ends when read returns -1 at end of stream; an empty stream sends no START
			// packet and goes straight to END.
			while ((idx = in.read(buff)) > 0) {
				byte[] data = buff;
				int off = 0;
				int len = idx;
				FirmwareUpdateCommand cmd;
				// Only the first chunk is tagged START; all later chunks are UPDATING.
				if (first) {
					cmd = new FirmwareUpdateCommand(FirmwareUpdateCommand.UpdateStage.START, data, off, len);
					first = false;
				} else {
					cmd = new FirmwareUpdateCommand(FirmwareUpdateCommand.UpdateStage.UPDATING, data, off, len);
				}
				verifyUpdatePacket(cmd, data, off, len);
			}
		} finally {
			// END is sent from finally, so the device is told the update is over even after a
			// failed chunk or a read error.
			FirmwareUpdateCommand.FirmwareUpdateResponse resp = (FirmwareUpdateCommand.FirmwareUpdateResponse) sendCommand(
					new FirmwareUpdateCommand(FirmwareUpdateCommand.UpdateStage.END, null, -1, -1));
			if (!resp.getCode().equals("00")) {
				throw new DeviceInvokeException(resp.getCode(), "failed to invode update!");
			}
			// After END the connection is always closed, whether the update succeeded or not.
			logger.info("update firmware finished! bluetooth disconnected!");
			// 更新完成后，断开连接
			destroy();
		}
	}

	@Override
	public void updateApp(InputStream in) {
		try {
			sendFirmware(in);
		} catch (DeviceInvokeException de) {
			throw de;
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to update app!", e);
		}
	}

	/**
	 * 计算数据包的sha-1摘要
	 */
	private byte[] sha1(byte[] data, int off, int len) throws NoSuchAlgorithmException {
		// A new digest is created per call, so no state carries over between packets.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		messageDigest.update(data, off, len);
		return messageDigest.digest();
	}

	@Override
	public void updateFirmware(InputStream in) {
		throw new UnsupportedOperationException("not supported yet!");
	}

	@Override
	public boolean echo(byte[] b) {
		EchoCommand.EchoResponse response = (EchoCommand.EchoResponse) sendCommand(new EchoCommand(b));
		// Returns true only when the device sends back exactly the bytes it was given.
		return Arrays.equals(b, response.getEcho());
	}

	@Override
	public void setCSN(String csn) {
		// If no security module is registered, the call fails instead of being silently ignored.
		SecurityModule sm = (SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY);
		if(sm == null) {
			throw new UnsupportedOperationException("not support this method!");
		} else {
			sm.setCSN(csn);
		}
	}

	@Override
	public BatteryInfoResult getBatteryInfo() {
		BatteryInfoCommand.BatteryInfoResponse resp = (BatteryInfoCommand.BatteryInfoResponse) sendCommand(new BatteryInfoCommand());
		// A null response is turned into an exception, so this method never returns null.
		if(resp != null) {
			return new BatteryInfoResult(resp.getLevel(), resp.getVoltage(), resp.getTemperature());
		} else {
			throw new DeviceInvokeException("failed to invode getBatteryInfo!");
		}
	}

	@Override
	public void updateApp(File file, UpdateAppListener listener, int packageChunkSize) {
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public void updateApp(File file, UpdateAppListener listener) {
		throw new UnsupportedOperationException("not support this method!");	
	}

}
