/*
 * Represents one terminal device built on the base device class. Each request to the device is
 * built as a command object and handed to the inherited send(), which returns a typed result.
 * Feature modules (display, keyboard, card readers, printer, PIN entry, security, EMV, storage and
 * others) are created once per instance in the constructor and kept in a map keyed by module type.
 * Each module is constructed with a reference to this device. Cancellation goes through
 * CommandCanceller, which is attached to the inherited connection at construction. App update
 * streams the input in 1 KiB chunks, checks each chunk by SHA-1, then sends an end step and
 * destroys the device.
 */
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
import com.newland.me.module.cardreader.CardReaderModuleImpl;
import com.newland.me.module.emv.EmvModule;
import com.newland.me.module.emv.QpbocModule;
import com.newland.me.module.iccard.IccCardReaderModule;
import com.newland.me.module.iccard.IccCardModuleImpl;
import com.newland.me.module.indicator.IndicatorLightModuleImpl;
import com.newland.me.module.keyboard.KeyboardModuleImpl;
import com.newland.me.module.lcd.LcdModuleImpl;
import com.newland.me.module.pin.PinInputModule;
import com.newland.me.rfcard.RFCardModuleImpl;
import com.newland.me.module.printer.PrinterModule;
import com.newland.me.module.rfcard.RfCardModuleImpl;
import com.newland.me.module.security.SecurityModuleImpl;
import com.newland.me.module.storage.StorageModuleImpl;
import com.newland.me.module.swiper.SwiperModuleImpl;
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
import com.newland.mtypex.core.ConnectionParams;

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
    /**
     * Shared by all instances; the only message it logs marks the end of an update.
     */
    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(MESeriesDevice.class);

    /**
     * Filled by initModules in both constructors and not changed elsewhere in this class; a lookup
     * by a type that was not put here returns null.
     */
    private final Map<ModuleType, Module> standardModules = new HashMap<ModuleType, Module>();
    /**
     * Keyed by extension module name; getSupportExModule and getExModule read whatever it holds,
     * and an unknown name yields null.
     */
    private final Map<String, Module> exModules = new HashMap<String, Module>();

    /**
     * Attaches the inherited connection to CommandCanceller, whose cancel() backs
     * cancelCurrentExecute and reset, then registers the modules.
     */
    public MESeriesDevice(DeviceChannel deviceChannel) {
        super(deviceChannel);
        CommandCanceller.attach(connection);
        initModules();
    }

    /**
     * Does the same setup as the channel constructor, except that the base class builds the
     * connection from the given parameters.
     */
    public MESeriesDevice(ConnectionParams connProps) {
        super(connProps);
        CommandCanceller.attach(connection);
        initModules();
    }

    /**
     * Every put uses a different type key, so no entry replaces another; COMMON_FILEIO and
     * COMMON_STORAGE get two separate StorageModuleImpl instances rather than one shared object.
     */
    private void initModules() {
        standardModules.put(ModuleType.COMMON_LCD, new LcdModuleImpl(this));
        standardModules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModuleImpl(this));
        standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModuleImpl(this));
        standardModules.put(ModuleType.COMMON_PRINTER, new PrinterModule(this));
        standardModules.put(ModuleType.COMMON_PININPUT, new PinInputModule(this));
        standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModuleImpl(this));
        standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModuleImpl(this));
        standardModules.put(ModuleType.COMMON_ICCARD, new IccCardModuleImpl(this));
        standardModules.put(ModuleType.COMMON_ICCARDREADER, new IccCardReaderModule(this));
        standardModules.put(ModuleType.COMMON_SECURITY, new SecurityModuleImpl(this));
        standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
        standardModules.put(ModuleType.COMMON_RFCARD, new RfCardModuleImpl(this));
        standardModules.put(ModuleType.COMMON_RFCARDREADER, new RFCardModuleImpl(this));
        standardModules.put(ModuleType.COMMON_QPBOC, new QpbocModule(this));
        standardModules.put(ModuleType.COMMON_FILEIO, new StorageModuleImpl(this));
        standardModules.put(ModuleType.COMMON_STORAGE, new StorageModuleImpl(this));
    }


    @Override
    public DeviceInfo getDeviceInfo() {
        // Delegates to the module stored under COMMON_SECURITY, cast to SecurityModule; the cast
        // throws ClassCastException if that entry is not a SecurityModule.
        return ((SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY)).getDeviceInfo();
    }

    @Override
    public DeviceState getDeviceState() {
        return null;
    }

    @Override
    public Date getDeviceDate() {
        // send returns the result type that matches the command, so no cast is needed; the date is
        // read from the device clock, not the host.
        GetDeviceDateCommand.GetDeviceDateResult result = send(new GetDeviceDateCommand());
        return result.getDate();
    }

    @Override
    public void setDeviceDate(Date date) {
        send(new SetDeviceDateCommand(date));
    }

    @Override
    public ModuleType[] getSupportStandardModule() {
        // The array follows HashMap iteration order, which is not fixed, so callers should not
        // rely on any ordering.
        Set<ModuleType> moduleTypes = standardModules.keySet();
        return moduleTypes.toArray(new ModuleType[moduleTypes.size()]);
    }

    @Override
    public Module getStandardModule(ModuleType moduleType) {
        return standardModules.get(moduleType);
    }

    @Override
    public String[] getSupportExModule() {
        Set<String> exModuleNames = exModules.keySet();
        return exModuleNames.toArray(new String[exModuleNames.size()]);
    }

    @Override
    public Module getExModule(String exModuleName) {
        return exModules.get(exModuleName);
    }

    @Override
    public void setDeviceParams(TLVPackage params) {
        // The TLV package is serialized with pack() before sending, so a null params throws
        // NullPointerException here.
        send(new SetParamsCommand(params.pack()));
    }

    @Override
    public TLVPackage getDeviceParams(int... tags) {
        // Requests only the given tags; a call with no arguments passes an empty int array.
        GetParamsCommand.GetParamsResult result = send(new GetParamsCommand(tags));
        return result.getTlvPackage();
    }

    @Override
    public void cancelCurrentExecute() {
        CommandCanceller.cancel();
    }

    @Override
    public void reset() {
        // The finally block makes the abort command go out even when cancel throws; if send then
        // fails too, its exception replaces the one from cancel.
        try {
            // 取消当前正在执行的命令
            CommandCanceller.cancel();
        } finally {
            // 发送abort命令
            send(new AbortCommand());
        }

    }

    @Override
    public void sleep() {
        // The power methods differ only in which PowerCommand factory builds the command.
        send(PowerCommand.sleep());
    }

    @Override
    public void shutdown() {
        send(PowerCommand.shutdown());
    }

    @Override
    public void reboot() {
        send(PowerCommand.reboot());
    }

    public void standby() {
        send(PowerCommand.standby());
    }


    @Override
    public void setDeviceEnergySavingTime(int standbyTime, int sleepTime,
                                          int shutdownTime) {
        // Passes the times in the order standby, sleep, shutdown, matching the command's field
        // indexes 0, 1 and 2; no range check happens here.
        send(new SetEnergySavingCommand(standbyTime, sleepTime, shutdownTime));
    }

    /**
     * The expected digest is computed before sending, over only count bytes from offset, so
     * leftover bytes past the read count in the reused buffer are excluded. The device must first
     * answer "00". Its reported SHA-1 must then equal the local digest byte for byte; otherwise a
     * DeviceInvokeException carries both hex dumps.
     */
    private void sendAndVerifyChunk(UpdateCommand updateCommand, byte[] chunkData, int offset, int count) throws NoSuchAlgorithmException {
        byte[] expectedSha1 = sha1(chunkData, offset, count);
        UpdateCommand.UpdateResult r = send(updateCommand);
        if (!r.getResponseCode().equals("00")) {
            throw new DeviceInvokeException(r.getResponseCode(), "failed to invode update!");
        }
        byte[] sha1 = r.getSha1();

        if (!Arrays.equals(expectedSha1, sha1)) {
            throw new DeviceInvokeException("expected sha-1 :" + Dump.getHexDump(expectedSha1)
                    + ", but actually is: " + Dump.getHexDump(sha1));
        }
    }

    private void performUpdate(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
        // One 1 KiB buffer is reused for every chunk; offset stays 0, so each chunk starts at the
        // beginning of the buffer.
        byte[] buffer = new byte[1024];
        int readcnt = -1;

        boolean startFlag = true;
        int offset = 0;
        try {
            // The loop ends when read returns -1 at end of stream. Example: a 2500-byte stream
            // goes out as 1024 bytes with START, 1024 with UPDATING and 452 with UPDATING, then
            // END; an empty stream sends only END.
            while ((readcnt = inputStream.read(buffer)) > 0) {
                UpdateCommand updateCommand = null;
                if (startFlag) {
                    updateCommand = new UpdateCommand(UpdateCommand.UpdateStep.START, buffer, offset, readcnt);
                    startFlag = false;
                } else {
                    updateCommand = new UpdateCommand(UpdateCommand.UpdateStep.UPDATING, buffer, offset, readcnt);
                }
                sendAndVerifyChunk(updateCommand, buffer, offset, readcnt);
            }
        } finally {
            // Runs whether or not the chunk loop succeeded, so END is sent after a failed chunk as
            // well. destroy() is reached only when END answers "00". An exception thrown here
            // replaces any exception from the loop.
            UpdateCommand endCommand = new UpdateCommand(UpdateCommand.UpdateStep.END, null, -1, -1);
            UpdateCommand.UpdateResult r = send(endCommand);
            if (!r.getResponseCode().equals("00")) {
                throw new DeviceInvokeException(r.getResponseCode(), "failed to invode update!");
            }
            logger.info("update firmware finished! bluetooth disconnected!");
            destroy();
        }
    }

    @Override
    public void updateApp(InputStream inputStream) {
        try {
            // A DeviceInvokeException passes through unchanged; IOException,
            // NoSuchAlgorithmException and any other exception are wrapped, keeping the cause.
            performUpdate(inputStream);
        } catch (DeviceInvokeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to update app!", e);
        }
    }

    /**
     * A new MessageDigest per call keeps no state between chunks; the result is the 20-byte SHA-1
     * of data from offset up to offset+length.
     */
    private byte[] sha1(byte[] data, int offset, int length) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(data, offset, length);
        return messageDigest.digest();
    }

    @Override
    public void updateFirmware(InputStream inputStream) {
        throw new UnsupportedOperationException("not supported yet!");
    }

    @Override
    public boolean echo(byte[] bytes) {
        // Returns true only when the device echoes the same bytes in the same order; any
        // difference in length or content gives false.
        EchoCommand.EchoResult result = send(new EchoCommand(bytes));
        return Arrays.equals(bytes, result.getData());
    }

    @Override
    public void setCSN(String csn) {
        // Throws UnsupportedOperationException when no module is stored under COMMON_SECURITY;
        // otherwise it passes the CSN to that module.
        SecurityModule securityModule = (SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY);
        if (null == securityModule) {
            throw new UnsupportedOperationException("not support this method!");
        }
        securityModule.setCSN(csn);
    }

    @Override
    public BatteryInfoResult getBatteryInfo() {
        // A null result throws; otherwise charge state, level and voltage are copied into
        // BatteryInfoResult in that order.
        BatteryCommand.BatteryResult result = send(new BatteryCommand());

        BatteryInfoResult batteryInfoResult = null;
        if (result != null) {
            batteryInfoResult = new BatteryInfoResult(result.getChargeState(), result.getLevel(), result.getVoltage());
        } else {
            throw new DeviceInvokeException("failed to invode getBatteryInfo!");
        }
        return batteryInfoResult;
    }

    @Override
    public void updateApp(File file, UpdateAppListener listener, int packageChunkSize) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public void updateApp(File file, UpdateAppListener updateAppListener) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public void updateApp(Context context, String path, UpdateAppListener updateAppListener) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public void updateAppforzip(Context context, String path, UpdateAppListener updateAppListener) {

    }

    /**
     * Returns null if the command gives no result. Otherwise it returns a map with up to two keys,
     * "lastDate" and "lastVersion", each added only when its tag is present with a non-empty
     * string value. Values are decoded from the raw bytes with the platform default charset.
     */
    public Map<String, String> getLastUpdateInfo() {
        // requested tags carry a 0xFF prefix, the returned package holds them without it
        int[] tags = {16752492, 16752493};
        // Each tag read back equals its requested tag minus 0xFF0000: 16752492 is read as 40812
        // and 16752493 as 40813.
        GetParamsCommand.GetParamsResult result = send(new GetParamsCommand(tags));
        if (null != result) {
            TLVPackage tlvPacket = result.getTlvPackage();
            Map<String, String> lastinfo = new HashMap<String, String>();
            if (tlvPacket.hasTag(40812)) {
                if (tlvPacket.getString(40812) != null && tlvPacket.getString(40812).length() > 0) {
                    lastinfo.put("lastDate", new String(tlvPacket.getValue(40812)));
                }
            }

            if (tlvPacket.hasTag(40813)) {
                if (tlvPacket.getString(40813) != null && tlvPacket.getString(40813).length() > 0) {
                    lastinfo.put("lastVersion", new String(tlvPacket.getValue(40813)));
                }
            }
            return lastinfo;
        } else {
            return null;
        }
    }
}
