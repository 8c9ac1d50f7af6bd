/*
 * Describes the device command with code 0x1A 0x22, which carries a 32-byte key, a 4-byte check
 * value and an optional serial number of up to 24 bytes. Its response counts as successful only
 * when the two-character answer code is "00". The constructors accept either raw bytes or hex
 * strings, converting hex via ISOUtils.hex2byte. serialNumber stays null unless the three-argument
 * constructor is used.
 */
package com.newland.me.command.security;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.command.codec.StringConverter;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

@CommandDefinition(code = {(byte) 0x1A, (byte) 0x22}, response = LoadAesCommand.LoadAesResponse.class)
public class LoadAesCommand extends AbstractCommand {
    /**
     * 密钥
     */
    @CommandField(description = "密钥", index = 0, maxLength = 32, fixedLength = 32, codec = BytesCodec.class)
    private byte[] aes;
    /**
     * 校验值
     */
    @CommandField(description = "校验值", index = 1, maxLength = 4, fixedLength = 4, codec = BytesCodec.class)
    private byte[] crc;

    // Unlike the key and the check value, this field has no fixed length, only a 24-byte maximum,
    // and it stays null with the two-argument constructors.
    @CommandField(description = "序列号", index = 2, maxLength = 24, codec = BytesCodec.class)
    private byte[] serialNumber;

    @ResponseDefinition
    public static class LoadAesResponse extends AbstractResponse {
        /**
         * 应答码
         */
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringConverter.class)
        private String answerCode;

        /**
         * Success means the answer code equals "00" exactly; a null code gives false rather than
         * an exception.
         */
        @Override
        public boolean isSuccess() {
            return "00".equals(this.answerCode);
        }
    }

    /**
     * 载入密钥
     *
     * @param aes 密钥
     * @param crc 校验值
     */
    public LoadAesCommand(String aes, String crc) {
        // Hex text is turned into bytes at two characters per byte, so a 32-byte key needs 64 hex
        // characters and a 4-byte check value needs 8.
        this.aes = ISOUtils.hex2byte(aes);
        this.crc = ISOUtils.hex2byte(crc);
    }

    // Byte arrays are stored as passed, with no length check against the 32-byte and 4-byte
    // fields.
    public LoadAesCommand(byte[] aes, byte[] crc) {
        this.aes = aes;
        this.crc = crc;
    }
    // Also converts the serial number from hex; 48 hex characters give the 24-byte maximum.
    public LoadAesCommand(String aes, String crc, String serialNumber) {
        this.aes = ISOUtils.hex2byte(aes);
        this.crc = ISOUtils.hex2byte(crc);
        this.serialNumber = ISOUtils.hex2byte(serialNumber);
    }

}
