/*
 * Gives the ME device family a common base: subclasses fill the module maps in initModules during
 * construction, and device calls (date, parameters, power, echo, battery) each turn into one
 * command run through execute, while device info and CSN go to the security module. Firmware goes
 * to the device in verified chunks, where every chunk's SHA-1 must match the digest the device
 * returns: a START chunk, then UPDATING chunks, then END, after which the device object is
 * destroyed. The asset and zip variants first send an empty START, write the .in files into
 * storage, and then stream the .NLP file through updateAppFromStream. Before that call they clear
 * the shared isStart flag so that no second START is sent, and updateAppFromStream sets it back
 * when it ends.
 */
package com.newland.me;

import android.content.Context;

import com.newland.me.command.AbortCommand;
import com.newland.me.command.ResetCommand;
import com.newland.me.command.common.BatteryInfoCommand;
import com.newland.me.command.common.BatteryInfoCommand.BatteryInfoResponse;
import com.newland.me.command.common.DeviceDateCommand;
import com.newland.me.command.common.DeviceDateCommand.DeviceDateResponse;
import com.newland.me.command.common.EchoCommand;
import com.newland.me.command.common.EchoCommand.EchoResponse;
import com.newland.me.command.common.FirmwareUpdateChunkCommand;
import com.newland.me.command.common.FirmwareUpdateChunkCommand.FirmwareUpdateChunkResponse;
import com.newland.me.command.common.FirmwareUpdateCommand;
import com.newland.me.command.common.FirmwareUpdateCommand.FirmwareUpdateResponse;
import com.newland.me.command.common.GetDeviceParamsCommand;
import com.newland.me.command.common.GetDeviceParamsCommand.DeviceParamsResponse;
import com.newland.me.command.common.PowerCommand;
import com.newland.me.command.common.SetDeviceDateCommand;
import com.newland.me.command.common.SetDeviceParamsCommand;
import com.newland.me.command.device.GetParamsCommand;
import com.newland.me.command.device.SetEnergySavingCommand;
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
import com.newland.mtypex.BaseMESeriesDevice;
import com.newland.mtypex.channel.DeviceChannel;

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
 * 定义M系列设备基础的POS指令集和模块集合,具体模块和指令的实现延迟到具体的产品线提供<p/>
 */
public abstract class AbstractMESeriesDevice extends BaseMESeriesDevice {
    /**
     * Named after the runtime subclass, because getClass() runs on the concrete device.
     */
    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger(getClass().getName());

    /**
     * Maps each module type to at most one module; a later put for the same type replaces the
     * earlier module.
     */
    protected final Map<ModuleType, Module> standardModules = new HashMap<ModuleType, Module>();
    /** The same map as standardModules. */
    protected final Map<ModuleType, Module> modules = standardModules;
    /**
     * Extension modules are kept under free-form names, and getExModule and getSupportExModule
     * read them.
     */
    protected final Map<String, Module>     exModules       = new HashMap<String, Module>();

    public AbstractMESeriesDevice(DeviceChannel c) {
        super(c);
        CommandCanceller.attach(connection);
        // Runs from this constructor, so a subclass's initModules executes before that subclass's
        // own field initializers and constructor body.
        this.initModules();

    }

    /**
     * Initialized after the constructor body's super call, so it is true before any transfer; it is
     * false only once a START was sent, until updateAppFromStream ends that transfer.
     */
    private boolean isStart = true;

    /**
     * 各设备在此方法内初始化所有支持模块
     */
    protected abstract void initModules();

    /**
     * 功能描述：获取设备固定信息
     *
     * @return DeviceInfo 设备信息<br>
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // The cast assumes that whatever is registered under COMMON_SECURITY is a SecurityModule.
        SecurityModule module = (SecurityModule) this.standardModules
                .get(ModuleType.COMMON_SECURITY);
        if (module == null) {
            throw new UnsupportedOperationException("not support this method!");
        }
        return module.getDeviceInfo();
    }

    @Override
    public DeviceState getDeviceState() {
        // Every device of this family rejects this call.
        throw new UnsupportedOperationException("not support this method");
    }

    /**
     * 功能描述：获取日期时间
     *
     * @return Date 返回类型<br>
     */
    @Override
    public Date getDeviceDate() {
        // The cast relies on DeviceDateCommand producing a DeviceDateResponse.
        DeviceDateResponse response = (DeviceDateResponse) this.execute(new DeviceDateCommand());
        return response.getDate();
    }

    /**
     * 功能描述：设置设备日期
     *
     * @param date 参数<br>
     */
    @Override
    public void setDeviceDate(Date date) {
        this.execute(new SetDeviceDateCommand(date));
    }

    @Override
    public ModuleType[] getSupportStandardModule() {
        // The array follows HashMap key order, so callers get no fixed module order.
        Set<ModuleType> types = this.standardModules.keySet();
        return types.toArray(new ModuleType[types.size()]);
    }

    @Override
    public Module getStandardModule(ModuleType moduleType) {
        return this.standardModules.get(moduleType);
    }

    @Override
    public String[] getSupportExModule() {
        Set<String> names = this.exModules.keySet();
        return names.toArray(new String[names.size()]);
    }

    @Override
    public Module getExModule(String extentionModuleName) {
        return this.exModules.get(extentionModuleName);
    }

    @Override
    public void setDeviceParams(TLVPackage tlv) {
        // The package is packed into bytes before it is sent, so the device receives the packed
        // TLV form.
        this.execute(new SetDeviceParamsCommand(tlv.pack()));
    }

    @Override
    public TLVPackage getDeviceParams(int... ids) {
        GetDeviceParamsCommand c = new GetDeviceParamsCommand(ids);
        // The response carries the values the device returned for the requested ids, as a TLV
        // package.
        DeviceParamsResponse response = (DeviceParamsResponse) this.execute(c);
        return response.getTlvPackage();
    }

    /**
     * 功能描述：重置设备
     */
    @Override
    public void reset() {
        // The cancel runs first, and the finally block sends the reset even when cancel throws.
        // Any exception from sending the reset is swallowed, so reset reports no failure of its
        // own.
        try {
            controller.cancel();
        } finally {
            try {
                this.controller.send(new ResetCommand());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 功能描述：休眠，使设备进入休眠状态
     */
    @Override
    public void sleep() {
        this.execute(PowerCommand.sleep());
    }

    /**
     * 功能描述：关闭设备
     */
    @Override
    public void shutdown() {
        this.execute(PowerCommand.shutdown());
    }

    @Override
    public void reboot() {
        this.execute(PowerCommand.reboot());
    }

    public void rebootDevice() {
        // Always uses the common PowerCommand, even on ME30Device, which overrides reboot with a
        // different command.
        execute(PowerCommand.reboot());
    }

    /**
     * 功能描述：中断设备当前执行过程
     */
    @Override
    public void cancelCurrentExecute() {
        // Stops whatever the controller is running now; this method sends no command of its own.
        this.controller.cancel();
    }

    private void sendUpdateChunk(FirmwareUpdateChunkCommand c, byte[] bf,
                                 int offset, int len) throws NoSuchAlgorithmException {
        // The digest is computed locally before the chunk is sent. A result code other than "00"
        // throws with that code, and a digest the device returns that does not match throws with
        // both digests in hex.
        byte[] expectedDigest = this.sha1Digest(bf, offset, len);
        FirmwareUpdateChunkResponse firmwareUpdateResponse = (FirmwareUpdateChunkResponse) this.execute(c);
        if (!firmwareUpdateResponse.getResultCode().equals("00")) {
            throw new DeviceInvokeException(firmwareUpdateResponse.getResultCode(),
                    "failed to invode update!");
        }
        byte[] sha1 = firmwareUpdateResponse.getDigest();
        if (!Arrays.equals(expectedDigest, sha1)) {
            throw new DeviceInvokeException("expected sha-1 :"
                    + Dump.getHexDump(expectedDigest) + ", but actually is: "
                    + Dump.getHexDump(sha1));
        }
    }

    private void sendLegacyUpdateChunk(FirmwareUpdateCommand c, byte[] bf,
                                       int offset, int len) throws NoSuchAlgorithmException {
        // Makes the same result-code and digest checks as sendUpdateChunk, but for the legacy
        // FirmwareUpdateCommand.
        byte[] expectedDigest = this.sha1Digest(bf, offset, len);
        FirmwareUpdateResponse firmwareUpdateResponse = (FirmwareUpdateResponse) this.execute(c);
        if (!firmwareUpdateResponse.getResultCode().equals("00")) {
            throw new DeviceInvokeException(firmwareUpdateResponse.getResultCode(),
                    "failed to invode update!");
        }
        byte[] sha1 = firmwareUpdateResponse.getDigest();
        if (!Arrays.equals(expectedDigest, sha1)) {
            throw new DeviceInvokeException("expected sha-1 :"
                    + Dump.getHexDump(expectedDigest) + ", but actually is: "
                    + Dump.getHexDump(sha1));
        }
    }

    private void streamUpdate(InputStream in, UpdateAppListener listener,
                              int totalContentLength, int position) throws IOException, NoSuchAlgorithmException {
        // Reads the stream in blocks of getChunkSize bytes; a read may return fewer bytes, and
        // only those bytes are digested.
        byte[] bf = new byte[this.getChunkSize()];
        // These flags are local and separate from the isStart field.
        boolean isStart = true;
        boolean isAnchor = false;
        int readed = -1;
        // 从断点位置继续时，第一块沿用该位置，不再发送开始指令
        if (position > 0) {
            isAnchor = true;
            isStart = false;
        }
        int count = 0;
        // Position trace with a chunk size of 1024 and a start position of 0: START at 0, then
        // UPDATING at 1024 and 2048. With a resume position of 4096 the first chunk goes out as
        // UPDATING at 4096 without advancing, and the next one at 5120.
        while ((readed = in.read(bf)) > 0) {
            FirmwareUpdateChunkCommand c = null;
            if (isStart) {
                c = new FirmwareUpdateChunkCommand(
                        FirmwareUpdateCommand.UpdateStage.START, bf,
                        position, readed, totalContentLength);
                isStart = false;
            } else {
                if (isAnchor) {
                    isAnchor = false;
                } else {
                    position += this.getChunkSize();
                }
                c = new FirmwareUpdateChunkCommand(
                        FirmwareUpdateCommand.UpdateStage.UPDATING, bf,
                        position, readed, totalContentLength);
            }
            this.sendUpdateChunk(c, bf, 0, readed);
            count++;
            // Progress is reported every fifth chunk from the current chunk's start position. From
            // position 0 with 1024-byte chunks and a total of 10240, the fifth chunk is at 4096,
            // which reports 40.
            if (listener != null && count % 5 == 0) {
                listener.onUpdateProgress(
                        (position) * 100L / totalContentLength, position);
            }
        }
        // END is sent and the device is destroyed only after every chunk went through, so a
        // failed chunk or read does not end the transfer as a whole image.
        FirmwareUpdateChunkCommand end = new FirmwareUpdateChunkCommand(
                FirmwareUpdateCommand.UpdateStage.END, null, -1, -1,
                totalContentLength);
        // END carries no data and -1 as its position and length, so only the total length tells
        // the device how large the image is.
        FirmwareUpdateChunkResponse response = (FirmwareUpdateChunkResponse) this.execute(end);
        if (!response.getResultCode().equals("00")) {
            throw new DeviceInvokeException(response.getResultCode(),
                    "failed to invode update!");
        }
        if (null != listener) {
            listener.onDownloadComplete();
        }
        this.logger.info("update firmware finished! bluetooth disconnected!");
        // destroy runs only after a successful END, and it ends this device object's use.
        this.destroy();
    }

    private void streamUpdateSimple(InputStream in,
                                    UpdateAppListener listener, int totalContentLength, int position)
            throws IOException, NoSuchAlgorithmException {
        // Reads blocks of getChunkSize bytes, and each block goes out as a legacy
        // FirmwareUpdateCommand.
        byte[] bf = new byte[this.getChunkSize()];
        boolean isStart = true;
        int readed = -1;
        int count = 0;
        int sent = 0;
        while ((readed = in.read(bf)) > 0) {
            FirmwareUpdateCommand c = null;
            if (isStart) {
                c = new FirmwareUpdateCommand(
                        FirmwareUpdateCommand.UpdateStage.START, bf,
                        position, readed);
                isStart = false;
            } else {
                // The position given by the caller is passed unchanged with every chunk; only the
                // local sent counter advances.
                c = new FirmwareUpdateCommand(
                        FirmwareUpdateCommand.UpdateStage.UPDATING, bf,
                        position, readed);
            }
            this.sendLegacyUpdateChunk(c, bf, 0, readed);
            count++;
            sent += readed;
            if (listener != null && count % 5 == 0) {
                // Progress counts the bytes sent. Example: five 1024-byte chunks of a total
                // of 10240 give 50 and 5120 bytes.
                listener.onUpdateProgress(sent * 100L / totalContentLength, sent);
            }
        }
        // As in streamUpdate, END and destroy run only after every chunk went through.
        FirmwareUpdateCommand end = new FirmwareUpdateCommand(
                FirmwareUpdateCommand.UpdateStage.END, null, -1, -1);
        FirmwareUpdateResponse response = (FirmwareUpdateResponse) this.execute(end);
        if (!response.getResultCode().equals("00")) {
            throw new DeviceInvokeException(response.getResultCode(),
                    "failed to invode update!");
        }
        if (null != listener) {
            listener.onDownloadComplete();
        }
        this.logger.info("update firmware finished! bluetooth disconnected!");
        this.destroy();
    }

    @Override
    public void updateApp(InputStream in) {
        try {
            // Sends the stream with no listener and a total of -1, so no progress is computed. A
            // DeviceInvokeException is rethrown as it is, and any other failure is wrapped in one.
            this.streamUpdate(in, null, -1, 0);
        } catch (DeviceInvokeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to update app!", e);
        }
    }

    private byte[] sha1Digest(byte[] bf, int offset, int len)
            throws NoSuchAlgorithmException {
        // When len is shorter than the buffer, the first len bytes are copied out so that the
        // digest covers only what was read. Callers pass offset 0: a read of 300 bytes into a
        // 1024-byte buffer digests a 300-byte copy.
        byte[] bfTmp = bf;
        if (len != bf.length) {
            bfTmp = new byte[len];
            System.arraycopy(bf, 0, bfTmp, 0, len);
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(bfTmp, offset, len);
        return digest.digest();
    }

    @Override
    public void updateFirmware(InputStream in) {
        throw new UnsupportedOperationException("not supported this method!");
    }

    @Override
    public boolean echo(byte[] data) {
        EchoResponse response = (EchoResponse) this.execute(new EchoCommand(data));
        // Returns true only when the device sends back exactly the bytes that were sent.
        return Arrays.equals(data, response.getEchoData());
    }

    /**
     * 设置CSN接口
     *
     * @param csn CSN
     */
    @Override
    public void setCSN(String csn) {
        SecurityModule module = (SecurityModule) this.standardModules
                .get(ModuleType.COMMON_SECURITY);
        if (module == null) {
            throw new UnsupportedOperationException("not support this method!");
        }
        module.setCSN(csn);
    }

    @Override
    public BatteryInfoResult getBatteryInfo() {
        BatteryInfoResponse response = (BatteryInfoResponse) this.execute(new BatteryInfoCommand());
        // A null response throws, so callers never get a null result.
        if (response != null) {
            return new BatteryInfoResult(response.getChargeState(), response.getLevel(),
                    response.getVoltage());
        } else {
            throw new DeviceInvokeException("failed to invode getBatteryInfo!");
        }
    }

    @Override
    public void updateApp(File file, final UpdateAppListener listener,
                          int position) {
        InputStream in = null;
        try {
            // The file length is cast to int and used as the total for progress.
            int contentLength = (int) file.length();
            if (null != listener) {
                listener.onDownloadStart(contentLength);
            }
            in = new FileInputStream(file);
            // Skips the bytes already sent. streamUpdate then sends its first chunk as UPDATING at
            // this position, with no START.
            long skip = in.skip(position);
            System.out.println("skip=" + skip);
            this.streamUpdate(in, listener, contentLength, position);
        } catch (DeviceInvokeException e) {
            if (null != listener) {
                listener.onDownloadError("固件更新指令异常！", e);
            }
        } catch (Exception e) {
            if (null != listener) {
                listener.onDownloadError("固件更新异常！", e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void updateApp(File file, final UpdateAppListener listener) {
        InputStream in = null;
        try {
            int contentLength = (int) file.length();
            if (null != listener) {
                listener.onDownloadStart(contentLength);
            }
            in = new FileInputStream(file);
            // Always starts at 0 and uses the legacy command set; there is no resume here.
            this.streamUpdateSimple(in, listener, contentLength, 0);
        } catch (DeviceInvokeException e) {
            if (null != listener) {
                listener.onDownloadError("固件更新指令异常！", e);
            }
        } catch (Exception e) {
            if (null != listener) {
                listener.onDownloadError("固件更新异常！", e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 此方法返回各设备更新时的分块大小
     */
    public int getChunkSize() {
        // The default chunk size, which subclasses override. It sizes the buffers of streamUpdate
        // and streamUpdateSimple, while transferFirmware and writeStreamToStorage use fixed
        // 1024-byte buffers.
        return 1024;
    }

    private void sendChunkAndVerify(UpdateCommand req, byte[] datas, int offset,
                                    int length) throws NoSuchAlgorithmException {
        // As in sendUpdateChunk, the local digest is taken before execute, and both the result
        // code and the returned SHA-1 must match or a DeviceInvokeException is thrown.
        byte[] sha1 = sha1Digest(datas, offset, length);
        UpdateCommand.UpdateResult response = execute(req);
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
     * and END is sent only after every chunk went through.
     */
    private void transferFirmware(InputStream firmwareInput,
                                  UpdateAppListener listener, long fileSize, long offset,String dirPath)
            throws IOException, NoSuchAlgorithmException {

        byte[] bytes = new byte[1024];
        int read = -1;
        int times = 0;

        // The first chunk is sent as START only if no earlier step already sent one. The asset and
        // zip paths clear isStart first, so every chunk of the .NLP file goes out as UPDATING.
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
            // offset starts at the caller's file offset, so progress also counts the .in bytes
            // written earlier.
            offset += read;
            // Progress fires every fifth 1 KB chunk and counts the bytes sent: offset 0, five
            // full chunks, fileSize 10240 report 50 percent at 5120 bytes.
            if (null != listener && times % 5 == 0) {
                listener.onUpdateProgress((100L * offset) / fileSize, offset);
            }

            bytes = new byte[1024];
        }
        // END carries null data and -1 for both offset and length.
        UpdateCommand.UpdateResult response = execute(
                new UpdateCommand(UpdateCommand.UpdateStep.END, null, -1, -1));
        if (!response.getResultCode().equals("00")) {
            throw new DeviceInvokeException(response.getResultCode(),
                    "failed to invode update!");
        } else {
            if (null != listener) {
                listener.onDownloadComplete();
                // The extracted directory is removed only when a listener is present; the asset
                // path passes null here.
                FileUtils.deleteDirectory(dirPath);
            }
            logger.info("update firmware finished! bluetooth disconnected!");

            destroy();
        }
    }

    /**
     * Transfers the firmware in the stream to the device, continuing at the given offset,
     * and closes the stream.
     */
    public void  updateAppFromStream(InputStream firmwareInputStream,
                                     UpdateAppListener updateAppListener,long fileOffset,String sotaStoreDir){
        try {
            // The total is the stream's available bytes plus the offset already covered. Example:
            // 8192 bytes of .in files already written and 2048 available give 10240.
            long fileSize =firmwareInputStream.available()+fileOffset;
            // onDownloadStart fires only for a fresh transfer; a resumed one already reported the
            // start.
            if (null != updateAppListener&&fileOffset==0) {
                updateAppListener.onDownloadStart(fileSize);
            }
            transferFirmware(firmwareInputStream, updateAppListener, fileSize, fileOffset,sotaStoreDir);
        } catch (DeviceInvokeException e) {
            if (null != updateAppListener) {
                updateAppListener.onDownloadError("failed to invode update!", e);
            }
        } catch (Exception e) {
            if (null != updateAppListener) {
                updateAppListener.onDownloadError("failed to invode update!", e);
            }
        } finally {
            // the next transfer opens its own session with START
            isStart=true;
            if (firmwareInputStream != null) {
                try {
                    firmwareInputStream.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Writes the stream into device storage in reads of up to 1 KB, each at the running byte
     * offset sum within fileName. Returns false on the first write whose code is not CMD_SUCCESS
     * or on any exception, and true once the stream is exhausted.
     */
    public boolean writeStreamToStorage(InputStream firmwareInputStream, String fileName,
                                        UpdateAppListener updateAppListener,long fileOffset,long fileSize) {

        int read = -1;
        int sum=0;
        byte[] bytes = new byte[1024];
        try {

            Storage storage = (Storage) getStandardModule(ModuleType.COMMON_STORAGE);
            while ((read = firmwareInputStream.read(bytes)) > 0) {
                // Copies exactly the bytes read, so a short final read writes no stale tail from
                // the buffer.
                byte[] receive_bytes_array = new byte[read];
                System.arraycopy(bytes, 0, receive_bytes_array, 0, read);
                WriteFileResult result = storage.writeFile(fileName,sum,receive_bytes_array);
                if(result.getResultCode() != WriteFileResult.WriteFileResultCode.CMD_SUCCESS ) {
                    return false;
                }
                sum=sum+read;

                if (null != updateAppListener) {
                    // Progress counts the earlier files plus this one: with fileOffset 2048, sum
                    // 1024 and fileSize 10240, it reports 30 and 3072.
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

    @Override
    public void updateApp(Context context,String appPath,UpdateAppListener updateAppListener) {


        String fileNames[] = null;
        try {
            // If listing the assets throws, the failure is only printed and fileNames stays null.
            fileNames = context.getAssets().list(appPath);
        }catch(Exception e){
            e.printStackTrace();
        }

        InputStream firmwareInputStream=null;
        long fileSize=0;
        long fileOffset=0;
        try{
            // The first pass sums the sizes of the .in and .NLP assets to get the overall total;
            // try-with-resources closes each stream once available() has been read.
            for (int i = 0; i < fileNames.length; i++) {
                String fileName=fileNames[i];
                firmwareInputStream=null;
                if(fileName.endsWith(".in")||fileName.endsWith(".NLP")){

                    if(0!=appPath.length()){
                        firmwareInputStream = context.getAssets().open(appPath+"/"+fileName);
                    }else{
                        firmwareInputStream = context.getAssets().open(fileName);
                    }
                    try (InputStream counted = firmwareInputStream) {
                        fileSize+=counted.available();
                    }

                }
            }

            // START is sent with zero bytes of data, so the device must return the SHA-1 of empty
            // input. Nothing is sent when no matching asset has any size.
            if(fileSize>0){
                updateAppListener.onDownloadStart(fileSize);
                int read=0;
                byte[] bytes = new byte[1024];
                UpdateCommand command = new UpdateCommand(UpdateCommand.UpdateStep.START, bytes, 0, read);
                sendChunkAndVerify(command, bytes, 0, read);

            }

            String nlpFileName=new String();
            // The second pass writes the .in files to storage in listing order, and fileOffset
            // grows by each file's size. If several .NLP files exist, the last one listed is the
            // one streamed.
            for (String fileName : fileNames) {
                firmwareInputStream=null;
                if(fileName.endsWith(".in")){

                    if(0!=appPath.length()){
                        firmwareInputStream = context.getAssets().open(appPath+"/"+fileName);
                    }else{
                        firmwareInputStream = context.getAssets().open(fileName);
                    }

                    try (InputStream written = firmwareInputStream) {
                        long offset=written.available();
                        if(writeStreamToStorage(written,fileName,updateAppListener,fileOffset,fileSize))
                            fileOffset+=offset;
                        else{
                            // The failure is reported with a null cause, and the method returns
                            // without sending AbortCommand.
                            updateAppListener.onDownloadError("update file error",null);
                            return;
                        }
                    }
                }else if(fileName.endsWith(".NLP")){
                    nlpFileName=fileName;
                }

            }
            // The .NLP file is streamed only if one was listed; otherwise the update ends after
            // the storage writes, with no END sent.
            if(nlpFileName.length()>0){
                firmwareInputStream=null;
                if(0!=appPath.length()){
                    firmwareInputStream = context.getAssets().open(appPath+"/"+nlpFileName);
                }else{
                    firmwareInputStream = context.getAssets().open(nlpFileName);
                }

                // Set after START was already sent, so the NLP chunks must not repeat it;
                // updateAppFromStream sets it back to true once the transfer ends.
                isStart=false;
                // A null directory means transferFirmware removes nothing after this transfer.
                updateAppFromStream(firmwareInputStream, updateAppListener, fileOffset,null);
            }
        } catch (Exception e) {
            // Any failure aborts the device-side update and is reported; an exception from this
            // abort itself propagates to the caller.
            execute(new AbortCommand());
            // The listener is called unconditionally here, so this path needs a non-null listener.
            e.printStackTrace();
            updateAppListener.onDownloadError("failed to invode update!", e);
        }
    }

    @Override
    public void setDeviceEnergySavingTime(int second, int screenOffDelay, int shutdownDelay) {
        // 节能
        execute(new SetEnergySavingCommand(second, screenOffDelay,shutdownDelay));
    }

    /**
     * Same sequence as the asset variant, but from the extracted zip directory; the directory is
     * removed after a completed transfer with a listener.
     */
    @Override
    public void updateAppforzip(Context context, String appPath, UpdateAppListener updateAppListener) {
        try{
            String sotaStoreDir = FileUtils.extractFirmwareZip(context,appPath);
            // extractFirmwareZip returns null when no zip is found, which fails here with an
            // exception caught and reported below.
            if ((0==sotaStoreDir.length())) {
                updateAppListener.onDownloadError(
                        "unzip the firmware file fail,update file error ",
                        null
                );
                return;
            }
            File file = new File(sotaStoreDir);
            // Lists the extracted directory; as in the asset path, the files are handled in the
            // order this listing returns.
            String [] fileNames = file.list();

            InputStream firmwareInputStream=null;
            long fileSize=0;
            long fileOffset=0;
            // The first pass sums the .in and .NLP file sizes to get the total for progress and
            // onDownloadStart.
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
                    try (InputStream counted = firmwareInputStream) {
                        fileSize+=counted.available();
                    }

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
                    try (InputStream counted = firmwareInputStream) {
                        fileSize+=counted.available();
                    }

                }
            }

            // As in the asset variant, START goes out with empty data and is verified against the
            // SHA-1 of empty input.
            if(fileSize>0){
                updateAppListener.onDownloadStart(fileSize);
                int read=0;
                byte[] bytes = new byte[1024];
                UpdateCommand command = new UpdateCommand(UpdateCommand.UpdateStep.START, bytes, 0, read);
                sendChunkAndVerify(command, bytes, 0, read);

            }

            String nlpFileName=new String();

            // Writes each .in file to storage while fileOffset advances, and keeps the name of the
            // last .NLP file listed.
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
                    try (InputStream written = firmwareInputStream) {
                        long offset=written.available();
                        if(writeStreamToStorage(written,fileName,updateAppListener,fileOffset,fileSize))
                            fileOffset+=offset;
                        else{
                            updateAppListener.onDownloadError("update file error",null);
                            return;
                        }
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
                // Passes the directory along, so transferFirmware removes it after a completed
                // transfer that has a listener.
                updateAppFromStream(firmwareInputStream, updateAppListener, fileOffset, sotaStoreDir);
            }

        } catch (Exception e) {
            // Any failure in the sequence sends AbortCommand; an exception thrown by that abort
            // propagates to the caller.
            execute(new AbortCommand());

            e.printStackTrace();
            updateAppListener.onDownloadError("failed to invode update!", e);
        }
    }

    public Map<String, String> getLastUpdateInfo() {
        // Asks for two parameter ids and reads their values back under the tags checked below.
        int params[] = {
                0xFF9F6C,
                0xFF9F6D
        };

        GetParamsCommand.GetParamsResult result = execute(
                new GetParamsCommand(params)
        );
        // A null result returns null instead of an empty map.
        if (null != result) {
            Map<String, String> mapInfos = new HashMap<String, String>();
            TLVPackage tlvResult = result.getTlvPackage();
            if (tlvResult.hasTag(0x9f6c) &&
                    (tlvResult.getString(0x9f6c) != null && tlvResult.getString(0x9f6c).length()>0)) {
                // The value bytes are turned into a String with the platform default charset.
                mapInfos.put("lastDate", new String(tlvResult.getValue(0x9f6c)));
            }
            if (tlvResult.hasTag(0x9f6d) &&
                    (tlvResult.getString(0x9f6d) != null && tlvResult.getString(0x9f6d).length()>0)) {
                mapInfos.put("lastVersion", new String(tlvResult.getValue(0x9f6d)));
            }

            // The map holds lastDate and lastVersion only when the tag is present and non-empty,
            // so it can be empty.
            return mapInfos;
        }

        return null;
    }
}
