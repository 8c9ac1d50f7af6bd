package com.newland.me;

import android.content.Context;

import com.newland.me.command.AbortCommand;
import com.newland.me.command.device.BatteryCommand;
import com.newland.me.command.device.EchoCommand;
import com.newland.me.command.device.GetDeviceDateCommand;
import com.newland.me.command.device.GetParamsCommand;
import com.newland.me.command.device.PowerCommand;
import com.newland.me.command.device.SetDeviceDateCommand;
import com.newland.me.command.device.SetEnergySavingCommand;
import com.newland.me.command.device.SetParamsCommand;
import com.newland.me.command.device.UpdateCommand;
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
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.connection.DeviceConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base for ME-series terminals: holds the module registry and drives device commands and firmware
 * transfer over the shared connection.
 */
public abstract class AbstractMESeriesDevice extends AbstractDevice {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(this.getClass().getName());
	protected final Map<ModuleType, Module> modules = new HashMap<ModuleType, Module>();
	protected final Map<String, Module> exModules = new HashMap<String, Module>();
	public AbstractMESeriesDevice(DeviceConnection connection) {
		super(connection);
		// Runs from the constructor, so subclass fields are still unset here; registerModules may
		// only fill the two maps.
		registerModules();
	}
	/**
	 * Initialized after the constructor body's super call, so it is true before any transfer; each
	 * update entry point resets it before streaming.
	 */
	private boolean isStart = true;

	protected abstract void registerModules();
	@Override
	public DeviceInfo getDeviceInfo() {
		SecurityModule securityModule = (SecurityModule) modules
				.get(ModuleType.COMMON_SECURITY);
		if (securityModule == null) {
			throw new UnsupportedOperationException(
					"not support this method!");
		} else {
			return securityModule.getDeviceInfo();
		}
	}

	@Override
	public DeviceState getDeviceState() {
		throw new UnsupportedOperationException("not support this method");
	}

	@Override
	public Date getDeviceDate() {
		return ((GetDeviceDateCommand.GetDeviceDateResult) execute(new GetDeviceDateCommand())).getDate();
	}

	@Override
	public void setDeviceDate(Date deviceDate) {
		execute(new SetDeviceDateCommand(deviceDate));
	}

	@Override
	public ModuleType[] getSupportStandardModule() {
		Set<ModuleType> moduleTypes = modules.keySet();
		return  moduleTypes.toArray(new ModuleType[moduleTypes.size()]);
	}

	@Override
	public Module getStandardModule(ModuleType moduleType) {
		return modules.get(moduleType);
	}

	@Override
	public String[] getSupportExModule() {
		Set<String> moduleTypes = exModules.keySet();
		return  moduleTypes.toArray(new String[moduleTypes.size()]);
	}

	@Override
	public Module getExModule(String moduleName) {
		return exModules.get(moduleName);
	}

	@Override
	public void setDeviceParams(TLVPackage tlvPackage) {
		execute(new SetParamsCommand(tlvPackage.pack()));
	}

	@Override
	public TLVPackage getDeviceParams(int... tags) {
		return ((GetParamsCommand.GetParamsResult) execute(new GetParamsCommand(tags))).getTlvPackage();
	}

	@Override
	public void reset() {
		try {
			connection.cancel();
		} finally {
			try {
				connection.send(new AbortCommand());
			} catch (Exception e) {
				/* NOP */
			}
		}
	}

	@Override
	public void shutdown() {
		execute(PowerCommand.shutdown());
	}

	@Override
	public void sleep() {
		execute(PowerCommand.sleep());
	}

	public void rebootDevice() {
		execute(PowerCommand.reboot());
	}

	@Override
	public void cancelCurrentExecute() {
		connection.cancel();
	}

	/**
	 * The digest is taken over the same bytes the command carries; the device must answer "00" and
	 * echo an identical SHA-1, otherwise the transfer stops with DeviceInvokeException.
	 */
	private void sendChunkAndVerify(UpdateCommand req, byte[] datas, int offset,
									int length) throws NoSuchAlgorithmException {
		byte[] sha1 = sha1Digest(datas, offset, length);
		UpdateCommand.UpdateResult response = (UpdateCommand.UpdateResult) execute(req);
		if (!response.getResultCode().equals("00")) {
			throw new DeviceInvokeException(response.getResultCode(),
					"failed to invode update!");
		} else {
			byte[] respSha1 = response.getSha1();
			if (!Arrays.equals(sha1, respSha1)) {
				throw new DeviceInvokeException("expected sha-1 :"
						+ Dump.getHexDump(sha1) + ", but actually is: "
						+ Dump.getHexDump(respSha1));
			}
		}
	}

	/**
	 * The first chunk goes out as START only while isStart is true, every later chunk as UPDATING,
	 * and END is always sent in finally, even after a failed chunk or read.
	 */
	private void transferFirmware(InputStream firmwareInput,
								  UpdateAppListener listener, long fileSize, long offset,String dirPath)
			throws IOException, NoSuchAlgorithmException {

		byte[] bytes = new byte[1024];
		int read = -1;
		int times = 0;

		try {
			while ((read = firmwareInput.read(bytes)) > 0) {
				UpdateCommand command = null;
				if (isStart) {
					command = new UpdateCommand(UpdateCommand.UpdateStep.START, bytes, 0, read);
					isStart = false;
				} else {
					command = new UpdateCommand(UpdateCommand.UpdateStep.UPDATING, bytes, 0, read);
				}
				sendChunkAndVerify(command, bytes, 0, read);
				times += 1;
				// Progress fires every fifth 1 KB chunk and assumes full chunks: offset 0, times
				// 5, fileSize 10240 reports 50 percent at 5120 bytes.
				if (null != listener && times % 5 == 0) {
					listener.onUpdateProgress((100L * (offset + times * 1024))
							/ fileSize, (offset + times * 1024));
				}

				// A fresh buffer per chunk keeps the bytes already handed to the command from
				// being overwritten by the next read.
				bytes = new byte[1024];
			}
		} finally {

			UpdateCommand.UpdateResult response = (UpdateCommand.UpdateResult) execute(
					new UpdateCommand(UpdateCommand.UpdateStep.END, null, -1, -1));
			if (!response.getResultCode().equals("00")) {
				throw new DeviceInvokeException(response.getResultCode(),
						"failed to invode update!");
			} else {
				if (null != listener) {
					listener.onDownloadComplete();
					// The extracted directory is deleted only when a listener is present; dirPath
					// may be null, which deleteDirectory treats as a no-op.
					FileUtils.deleteDirectory(dirPath);
				}
				logger.info("update firmware finished! bluetooth disconnected!");

				destroy();
			}
		}
	}

	@Override
	public void updateApp(InputStream firmwareInputStream) {
		try {
			// fileSize of -1 is harmless only because the listener is null, so the progress
			// division never runs.
			transferFirmware(firmwareInputStream, null, -1, 0, null);
		} catch (DeviceInvokeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to update app!", e);
		}
	}

	private byte[] sha1Digest(byte[] bytes, int offset, int length)
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		messageDigest.update(bytes, offset, length);
		return messageDigest.digest();
	}

	@Override
	public void updateFirmware(InputStream firmwareInputStream) {
		throw new UnsupportedOperationException("not supported this method!");
	}

	@Override
	public boolean echo(byte[] sendBuffer) {
		byte[] recvBuffer = ((EchoCommand.EchoResult) execute(new EchoCommand(sendBuffer))).getData();
		return Arrays.equals(sendBuffer, recvBuffer);
	}

	@Override
	public void setCSN(String csn) {

		SecurityModule securityModule = (SecurityModule) modules
				.get(ModuleType.COMMON_SECURITY);
		if (securityModule == null) {
			throw new UnsupportedOperationException(
					"not support this method!");
		} else {
			securityModule.setCSN(csn);
		}

	}

	@Override
	public BatteryInfoResult getBatteryInfo() {
		BatteryCommand.BatteryResult batteryInfo = (BatteryCommand.BatteryResult) execute(new BatteryCommand());
		if (batteryInfo != null) {
			return new BatteryInfoResult(batteryInfo.getChargeState(),
					batteryInfo.getLevel(), batteryInfo.getVoltage());
		} else {
			throw new DeviceInvokeException("failed to invode getBatteryInfo!");
		}
	}

	@Override
	public void updateApp(File firmwareFile, UpdateAppListener listener) {
		InputStream fis = null;
		try {
			long fileSize = firmwareFile.length();
			if (null != listener) {
				listener.onDownloadStart(fileSize);
			}
			isStart=true;
			fis = new FileInputStream(firmwareFile);
			transferFirmware(fis, listener, fileSize, 0,null);
		} catch (DeviceInvokeException e) {
			// The listener is dereferenced without a null check in both handlers, unlike in the
			// try block.
			listener.onDownloadError("failed to invode update!", e);
		} catch (Exception e) {
			listener.onDownloadError("failed to invode update!", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Transfers the firmware in the stream to the device, continuing at the given offset,
	 * and closes the stream.
	 */
	public void  updateAppFromStream(InputStream firmwareInputStream,
									 UpdateAppListener updateAppListener,long fileOffset,String sotaStoreDir){
		try {
			// Total size is the bytes still available plus what earlier files already sent, so
			// progress continues from fileOffset instead of restarting at zero.
			long fileSize =firmwareInputStream.available()+fileOffset;
			// onDownloadStart fires only for a fresh transfer; a continuation keeps the start
			// reported by the caller.
			if (null != updateAppListener&&fileOffset==0) {
				updateAppListener.onDownloadStart(fileSize);
			}
			isStart=true;
			transferFirmware(firmwareInputStream, updateAppListener, fileSize, fileOffset,sotaStoreDir);
		} catch (DeviceInvokeException e) {
			updateAppListener.onDownloadError("failed to invode update!", e);
		} catch (Exception e) {
			updateAppListener.onDownloadError("failed to invode update!", e);
		} finally {
			if (firmwareInputStream != null) {
				try {
					firmwareInputStream.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Writes the stream to device storage in 1 KB pieces at increasing file offsets; returns false
	 * on the first failed write or any exception, leaving earlier pieces written.
	 */
	public boolean writeStreamToStorage(InputStream firmwareInputStream, String fileName,
										UpdateAppListener updateAppListener,long fileOffset,long fileSize) {

		int read = -1;
		int sum=0;
		byte[] bytes = new byte[1024];
		try {

			Storage storage = (Storage) getStandardModule(ModuleType.COMMON_STORAGE);
			while ((read = firmwareInputStream.read(bytes)) > 0) {
				// Copies exactly read bytes so a short final read does not send trailing buffer
				// contents.
				byte[] receive_bytes_array = new byte[read];
				System.arraycopy(bytes, 0, receive_bytes_array, 0, read);
				WriteFileResult result = storage.writeFile(fileName,sum,receive_bytes_array);
				if(result.getResultCode() != WriteFileResult.WriteFileResultCode.CMD_SUCCESS ) {
					return false;
				}
				sum=sum+read;

				if (null != updateAppListener) {
					updateAppListener.onUpdateProgress((100L * (fileOffset + sum))
							/ fileSize, (fileOffset + sum));
				}

			}

		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends an empty START, writes every ".in" asset to storage, then streams the last ".NLP"
	 * asset as UPDATING chunks; fileSize sums both kinds so progress spans the whole set.
	 */
	@Override
	public void updateApp(Context context,String assetsAppPath,UpdateAppListener updateAppListener) {


		String appPath=assetsAppPath;
		String fileNames[] = null;
		try {
			fileNames = context.getAssets().list(appPath);
		}catch(Exception e){
			e.printStackTrace();
		}

		InputStream firmwareInputStream=null;
		long fileSize=0;
		long fileOffset=0;
		try{
			for (int i = 0; i < fileNames.length; i++) {
				String fileName=fileNames[i];
				firmwareInputStream=null;
				// contains rather than endsWith, so names with ".in" anywhere (including ".ini")
				// match here.
				if(fileName.contains(".in")||fileName.contains(".NLP")){

					if(0!=appPath.length()){
						firmwareInputStream = context.getAssets().open(appPath+"/"+fileName);
					}else{
						firmwareInputStream = context.getAssets().open(fileName);
					}
					fileSize+=firmwareInputStream.available();

				}
			}

			if(fileSize>0){
				updateAppListener.onDownloadStart(fileSize);
				int read=0;
				byte[] bytes = new byte[1024];
				// A zero-length START opens the update session; the SHA-1 check then compares
				// digests of empty data.
				UpdateCommand command = new UpdateCommand(UpdateCommand.UpdateStep.START, bytes, 0, read);
				sendChunkAndVerify(command, bytes, 0, read);

			}

			String nlpFileName=new String();
			for (String fileName : fileNames) {
				firmwareInputStream=null;
				if(fileName.contains(".in")){

					if(0!=appPath.length()){
						firmwareInputStream = context.getAssets().open(appPath+"/"+fileName);
					}else{
						firmwareInputStream = context.getAssets().open(fileName);
					}

					long offset=firmwareInputStream.available();
					if(writeStreamToStorage(firmwareInputStream,fileName,updateAppListener,fileOffset,fileSize))
						fileOffset+=offset;
					else{
						updateAppListener.onDownloadError("update file error",null);
						return;
					}
				}else if(fileName.contains(".NLP")){
					nlpFileName=fileName;
				}

			}
			if(nlpFileName.length()>0){
				firmwareInputStream=null;
				if(0!=appPath.length()){
					firmwareInputStream = context.getAssets().open(appPath+"/"+nlpFileName);
				}else{
					firmwareInputStream = context.getAssets().open(nlpFileName);
				}

				// Set after START was already sent, so the NLP chunks must not repeat it;
				// updateAppFromStream overwrites this with true before transferring.
				isStart=false;
				updateAppFromStream(firmwareInputStream, updateAppListener, fileOffset,null);
			}
		} catch (Exception e) {
			// Any failure aborts the device-side update; an exception from this abort itself
			// propagates to the caller.
			execute(new AbortCommand());
			e.printStackTrace();
		}
	}

	@Override
	public void setDeviceEnergySavingTime(int second, int screenOffDelay, int shutdownDelay) {
		// 节能
		execute(new SetEnergySavingCommand(second, screenOffDelay,shutdownDelay));
	}

	/**
	 * Same sequence as the asset variant, but from the extracted zip directory and matching by
	 * suffix; the directory is removed after a completed transfer with a listener.
	 */
	@Override
	public void updateAppforzip(Context context, String appPath, UpdateAppListener updateAppListener) {
		try{
			String sotaStoreDir = FileUtils.extractFirmwareZip(context,appPath);
			// extractFirmwareZip returns null when no zip is found, which fails here with an
			// exception caught below.
			if ((0==sotaStoreDir.length())) {
				updateAppListener.onDownloadError(
						"unzip the firmware file fail,update file error ",
						null
				);
				return;
			}
			File file = new File(sotaStoreDir);
			String [] fileNames = file.list();

			InputStream firmwareInputStream=null;
			long fileSize=0;
			long fileOffset=0;
			for (String fileName : fileNames) {
				firmwareInputStream=null;
				if(fileName.endsWith(".in")){
					if(0!=sotaStoreDir.length()){
						firmwareInputStream = new FileInputStream(sotaStoreDir+"/"+fileName);
					}else{
						updateAppListener.onDownloadError(
								"unzip the firmware file fail,update file error ",
								null
						);
						return;
					}
					fileSize+=firmwareInputStream.available();

				}
				if(fileName.endsWith(".NLP")){
					if(0!=sotaStoreDir.length()){
						firmwareInputStream = new FileInputStream(sotaStoreDir+"/"+fileName);
					}else{
						updateAppListener.onDownloadError(
								"unzip the firmware file fail,update file error ",
								null
						);
						return;
					}
					fileSize+=firmwareInputStream.available();

				}
			}

			if(fileSize>0){
				updateAppListener.onDownloadStart(fileSize);
				int read=0;
				byte[] bytes = new byte[1024];
				UpdateCommand command = new UpdateCommand(UpdateCommand.UpdateStep.START, bytes, 0, read);
				sendChunkAndVerify(command, bytes, 0, read);

			}

			String nlpFileName=new String();

			for (String fileName : fileNames) {
				firmwareInputStream=null;
				if(fileName.endsWith(".in")){
					if(0==sotaStoreDir.length()){
						updateAppListener.onDownloadError(
								"unzip the firmware file fail,update file error  ",
								null
						);
						return;
					}
					firmwareInputStream =new FileInputStream(sotaStoreDir+"/"+fileName);
					long offset=firmwareInputStream.available();
					if(writeStreamToStorage(firmwareInputStream,fileName,updateAppListener,fileOffset,fileSize))
						fileOffset+=offset;
					else{
						updateAppListener.onDownloadError("update file error",null);
						return;
					}
				}else if(fileName.endsWith(".NLP")){
					nlpFileName=fileName;
				}

			}
			if(nlpFileName.length()>0){
				firmwareInputStream=null;
				if(0!=sotaStoreDir.length()){
					firmwareInputStream = new FileInputStream(sotaStoreDir+"/"+nlpFileName);
				}else{
					updateAppListener.onDownloadError(
							"unzip the firmware file fail,update file error  ",
							null
					);
					return;
				}

				isStart=false;//not first time to downloadapp!
				updateAppFromStream(firmwareInputStream, updateAppListener, fileOffset, sotaStoreDir);
			}

		} catch (Exception e) {
			execute(new AbortCommand());

			e.printStackTrace();
		}
	}

	/**
	 * Requests two parameter tags and maps non-empty values to "lastDate" and "lastVersion";
	 * returns null if the command gave no result, or an empty map if neither is set.
	 */
	public Map<String, String> getLastUpdateInfo() {
		int params[] = {
				0xFF9F6C,
				0xFF9F6D
		};

		GetParamsCommand.GetParamsResult result = (GetParamsCommand.GetParamsResult) execute(
				new GetParamsCommand(params)
		);
		if (null != result) {
			Map<String, String> mapInfos = new HashMap<String, String>();
			TLVPackage tlvResult = result.getTlvPackage();
			if (tlvResult.hasTag(0x9f6c) &&
					(tlvResult.getString(0x9f6c) != null && tlvResult.getString(0x9f6c).length()>0)) {
				mapInfos.put("lastDate", new String(tlvResult.getValue(0x9f6c)));
			}
			if (tlvResult.hasTag(0x9f6d) &&
					(tlvResult.getString(0x9f6d) != null && tlvResult.getString(0x9f6d).length()>0)) {
				mapInfos.put("lastVersion", new String(tlvResult.getValue(0x9f6d)));
			}

			return mapInfos;
		}

		return null;
	}
}
