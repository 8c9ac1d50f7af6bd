package com.newland.me.command.common;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 可断点续传的固件分块更新，指令码0x1D 0x0A。请求：1字节阶段（0x00开始、0x01更新中、0x02结束）
 * + 4字节本块在固件中的位置 + 4字节固件总长（未知时为FFFFFFFF）+ 2字节BCD长度 + 本块数据，均高位在前；
 * 结束指令只有阶段字节。应答："00" + 本块数据的SHA-1（20字节）。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x0A}, response = FirmwareUpdateChunkCommand.FirmwareUpdateChunkResponse.class)
public class FirmwareUpdateChunkCommand extends FirmwareUpdateCommand {

    @CommandField(description = "位置", index = 1, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
    private Integer position;

    @CommandField(description = "总长", index = 2, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
    private Integer total;

    /**
     * 分块更新应答
     */
    @ResponseDefinition
    public static class FirmwareUpdateChunkResponse extends FirmwareUpdateResponse {
    }

    /**
     * @param stage    阶段
     * @param data     本块数据（从缓冲起点算），结束时为null
     * @param position 本块在固件中的位置
     * @param length   本块长度，只发送这些字节
     * @param total    固件总长
     */
    public FirmwareUpdateChunkCommand(UpdateStep stage, byte[] data, int position, int length, int total) {
        super(stage, data, 0, length);
        if (data != null) {
            this.position = position;
            this.total = total;
        }
    }
}
