/*
 * Defines a device-info command, identified by the two code bytes on its annotation, whose reply
 * is unpacked into DeviceInfoData. The InstructionField annotations give each reply field's index,
 * length limits and codec. getDeviceInfo then exposes those fields through a DeviceInfo view that
 * reads the personalization byte and the device-state byte bit by bit. DeviceTypeSerializer turns
 * the two-byte product id into a DeviceType. The view reads the fields when each getter is called,
 * so they must be filled before the getters are used.
 */
package com.newland.me.protocol.command;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;

import java.util.Arrays;

/**
 * Binds this command to the code bytes 0x11, 0x01 and names DeviceInfoData as the type its reply
 * is decoded into.
 */
@CommandEntity(code = {0x11, 0x01}, responseClass = DeviceInfoResponse.DeviceInfoData.class)
public class DeviceInfoResponse extends AbstractCommand<DeviceInfoResponse.DeviceInfoData> {
    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceInfoResponse.class);

    // The only request field: index 0, exactly one byte, written as raw bytes by BytesCodec.
    @InstructionField(name = "预留", index = 0, maxLength = 0x01, fixedLength=1, codec = BytesCodec.class)
    byte[] payload;

    // Keeps the caller's array reference as is, so later changes to that array change the payload.
    public DeviceInfoResponse(byte[] payload) {
        this.payload = payload;
    }

    // Reply fields are laid out by index 0 to 6. The three leading bytes and pid have fixed
    // lengths, while csn, ksn and extInfo may be shorter than their maxLength of 24, 40 and 40.
    @ResponseEntity
    public static class DeviceInfoData extends CommandResponse {
        @InstructionField(name = "设备个人化状态", index = 0,fixedLength = 1, maxLength = 1, codec = ByteCodec.class)
        private byte personalizationState;
        @InstructionField(name = "应用版本", index = 1,fixedLength = 1, maxLength = 1, codec = ByteCodec.class)
        private byte appVersion;
        @InstructionField(name = "设备状态", index = 2,fixedLength = 1, maxLength = 1, codec = IntegerCodec.class)
        private Integer deviceState;
        @InstructionField(name = "客户序列号（CSN）", index = 3, maxLength = 24, codec = StringCodec.class)
        private String csn;
        @InstructionField(name = "密钥序列号（KSN）", index = 4, maxLength = 40, codec = StringCodec.class)
        private String ksn;
        @InstructionField(name = "产品ID", index = 5, fixedLength = 2, maxLength = 2, codec = BytesCodec.class)
        private byte[] pid;
        @InstructionField(name = "附加信息域", index = 6, maxLength = 40, codec = BytesCodec.class)
        private byte[] extInfo;

        /**
         * One decoder per reply object, used only by getPID in the view below.
         */
        private final DeviceTypeSerializer deviceTypeSerializer = new DeviceTypeSerializer();

        /**
         * Each call builds a new anonymous DeviceInfo that reads this object's fields when its
         * getters run, not when it is created, so values set after this call still show through.
         */
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo() {
                @Override
                public String getSN() {
                    return "";
                }

                @Override
                public boolean isFactoryModel() {
                    // A personalization byte of 0xff marks factory mode. Since 0xff also has every
                    // key bit set, the key getters below must exclude this case or they would all
                    // report true.
                    return personalizationState==(byte)0xff;
                }

                @Override
                public boolean isMainkeyLoaded() {
                    // Bit 0 marks the main key. For example, a byte of 0x05 gives main key true,
                    // working key false and DUKPT true.
                    return (personalizationState & 0x01) != 0 && !isFactoryModel();
                }

                @Override
                public boolean isWorkingkeyLoaded() {
                    return (personalizationState & 0x02) != 0 && !isFactoryModel();
                }

                @Override
                public boolean isDUKPTkeyLoaded() {
                    return (personalizationState & 0x04) != 0 && !isFactoryModel();
                }

                @Override
                public boolean isAESkeyLoaded() {
                    // Uses a two-bit mask, so either bit 4 or bit 5 alone is enough. Both 0x10 and
                    // 0x20 give true.
                    return (personalizationState & 0x30) != 0 && !isFactoryModel();
                }

                @Override
                public String getUdid() {
                    return "";
                }

                @Override
                public String getFirmwareVer() {
                    return "";
                }

                @Override
                public String getAppVer() {
                    // Formats the byte as two uppercase hex digits. Negative bytes are shown as
                    // unsigned, so (byte)0x9C gives "9C" and 0x01 gives "01".
                    return String.format("%02X", appVersion);
                }

                @Override
                public String getCSN() {
                    return csn;
                }

                @Override
                public String getKSN() {
                    return ksn;
                }

                @Override
                public DeviceType getPID() {
                    // A reply that never filled pid maps to UNKNOWN instead of reaching the
                    // decoder.
                    if (pid == null) {
                        return DeviceType.UNKNOWN;
                    }
                    try {
                        // Passes the whole pid array. A decoder exception is caught and mapped to
                        // UNKNOWN, so this getter does not throw.
                        return (DeviceType) deviceTypeSerializer.decode(pid, 0, 2);
                    } catch (Exception e) {
                        return DeviceType.UNKNOWN;
                    }
                }

                @Override
                public String getVID() {
                    return "";
                }

                @Override
                public String toString() {
                    // Calls every feature getter, so it throws UnsupportedOperationException when
                    // deviceState is null, just as those getters do.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("deviceInfo:[");
                    stringBuilder.append("sn:" + getSN() + ",");
                    stringBuilder.append("isFactoryModel:" + isFactoryModel() + ",");
                    stringBuilder.append("isMainkeyLoaded:" + isMainkeyLoaded() + ",");
                    stringBuilder.append("isWorkingkeyLoaded:" + isWorkingkeyLoaded() + ",");
                    stringBuilder.append("isDUKPTkeyLoaded" + isDUKPTkeyLoaded() + ",");
                    stringBuilder.append("isAESkeyLoaded" + isAESkeyLoaded() + ",");
                    stringBuilder.append("udid:" + getUdid() + ",");
                    stringBuilder.append("appVer:" + getAppVer() + ",");
                    stringBuilder.append("csn:" + getCSN() + ",");
                    stringBuilder.append("ksn:" + getKSN() + ",");
                    stringBuilder.append("pid:" + getPID() + ",");
                    stringBuilder.append("vid:" + getVID() + ",");
                    stringBuilder.append("customSN:" + getCustomSN() + ",");
                    stringBuilder.append("isSupportAudio:" + isSupportAudio() + ",");
                    stringBuilder.append("isSupportBlueTooth:" + isSupportBlueTooth() + ",");
                    stringBuilder.append("isSupportUSB:" + isSupportUSB() + ",");
                    stringBuilder.append("isSupportMagCard:" + isSupportMagCard() + ",");
                    stringBuilder.append("isSupportICCard:" + isSupportICCard() + ",");
                    stringBuilder.append("isSupportQuickPass:" + isSupportQuickPass() + ",");
                    stringBuilder.append("isSupportPrint:" + isSupportPrint() + ",");
                    stringBuilder.append("isSupportLCD:" + isSupportLCD() + ",");
                    stringBuilder.append("firmwareVer:" + getFirmwareVer() + "]");
                    return stringBuilder.toString();
                }

                @Override
                public boolean isSupportAudio() {
                    return isFeatureSupported(1);
                }

                @Override
                public boolean isSupportBlueTooth() {
                    return isFeatureSupported(2);
                }

                @Override
                public boolean isSupportUSB() {
                    // Reports true no matter what the device-state byte holds. Unlike the other
                    // feature getters, it never throws on a null deviceState.
                    return true;
                }

                @Override
                public boolean isSupportMagCard() {
                    return isFeatureSupported(4);
                }

                @Override
                public boolean isSupportICCard() {
                    return isFeatureSupported(5);
                }

                @Override
                public boolean isSupportQuickPass() {
                    return isFeatureSupported(6);
                }

                @Override
                public boolean isSupportPrint() {
                    return isFeatureSupported(7);
                }

                @Override
                public boolean isSupportLCD() {
                    return isFeatureSupported(8);
                }

                @Override
                public byte[] getPIDNums() {
                    // Returns the field itself, so callers share and can change the reply's pid
                    // array.
                    return pid;
                }

                @Override
                public String getCustomSN() {
                    // Returns null, while the other unfilled string getters return an empty
                    // string.
                    return null;
                }

                @Override
                public String getBootVersion() {
                    return "";
                }

                @Override
                public boolean isSupportOffLine() {
                    // Feature 3 maps to bit 5 (0x20) of the device-state byte.
                    return isFeatureSupported(3);
                }
            };
        }

        // Feature n is flagged by bit (8 - n) of the device state byte.
        private boolean isFeatureSupported(int index) {
            // A missing device-state byte is an error here rather than false, so every feature
            // getter that calls this method fails the same way.
            if (null != deviceState) {
                // Index 1 tests bit 7 (0x80) and index 8 tests bit 0. For example, deviceState
                // 0x90 (bits 7 and 4) gives true for index 1 (audio) and index 4 (mag card) only.
                if (((deviceState >> (8 - index)) & 0x01) == 0x01) {
                    return true;
                }
            } else {
                // Raised on every call while deviceState is null, and passed on to the caller of
                // each isSupport getter that uses this method.
                throw new UnsupportedOperationException("hardware not support this method yet!");
            }
            return false;
        }
    }

    // A one-way codec that only decodes. It maps an exact byte pattern to a DeviceType.
    public static class DeviceTypeSerializer implements FieldCodec {

        @Override
        public byte[] encode(Object o) throws Exception {
            // Always throws, so this codec cannot serialize a DeviceType.
            throw new UnsupportedOperationException("not support this method!");
        }

        @Override
        public Object decode(byte[] data, int start, int length) throws Exception {
            // Compares the entire data array and ignores start and length. The first constant list
            // that is equal in both length and content decides the type.
            if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30, data)) {
                return DeviceType.ME30;
            } else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME31, data)){
                return DeviceType.ME31;
            } else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME11, data)){
                return DeviceType.ME11;
            }else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.IM81, data)){
                return DeviceType.IM81;
            }else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30C, data)){
                return DeviceType.ME30C;
            }else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME30S, data)){
                return DeviceType.ME30S;
            }else if (Arrays.equals(com.newland.mtype.common.Const.PidLists.ME31_NEW, data)){
                return DeviceType.ME31_NEW;
            }
            // Reached for any array that matches no listed product id, including arrays of another
            // length.
            return DeviceType.UNKNOWN;
        }
    }
}
