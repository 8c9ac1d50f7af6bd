package com.newland.me.command.device;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.Arrays;

/**
 * 固件分块更新，指令码0x1D 0x09。请求：1字节阶段（0x00开始、0x01更新中、0x02结束）+ 2字节BCD长度 + 本块数据；
 * 结束指令只有阶段字节。应答："00" + 本块数据的SHA-1（20字节）。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x09}, response = UpdateCommand.UpdateResult.class)
public class UpdateCommand extends AbstractCommand<UpdateCommand.UpdateResult> {

    /**
     * 更新阶段
     */
    public enum UpdateStep {
        START, UPDATING, END
    }

    @CommandField(description = "阶段", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private Byte step;

    // Indexes 1 and 2 are left for the resumable chunk command's position and total length.
    @CommandField(description = "数据", index = 3, maxLength = 4096, codec = BytesCodec.class)
    private byte[] data;

    /**
     * 分块更新应答
     */
    @ResponseDefinition
    public static class UpdateResult extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "SHA-1", index = 1, maxLength = 20, fixedLength = 20, codec = BytesCodec.class)
        private byte[] sha1;

        public String getResultCode() {
            return answerCode;
        }

        public String getResponseCode() {
            return answerCode;
        }

        public byte[] getSha1() {
            return sha1;
        }
    }

    /**
     * @param step   阶段
     * @param data   数据缓冲，结束时为null
     * @param offset 本块在缓冲中的起点
     * @param length 本块长度，只发送这些字节
     */
    public UpdateCommand(UpdateStep step, byte[] data, int offset, int length) {
        this.step = (byte) step.ordinal();
        if (data != null && length >= 0) {
            this.data = Arrays.copyOfRange(data, offset, offset + length);
        }
    }
}
