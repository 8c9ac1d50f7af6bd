package com.newland.me.command.common;

import com.newland.me.command.device.UpdateCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 固件分块更新，同 {@link UpdateCommand}
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x09}, response = FirmwareUpdateCommand.FirmwareUpdateResponse.class)
public class FirmwareUpdateCommand extends UpdateCommand {

    /**
     * 更新阶段，同 {@link UpdateStep}
     */
    public interface UpdateStage {
        UpdateStep START = UpdateStep.START;
        UpdateStep UPDATING = UpdateStep.UPDATING;
        UpdateStep END = UpdateStep.END;
    }

    /**
     * 分块更新应答
     */
    @ResponseDefinition
    public static class FirmwareUpdateResponse extends UpdateResult {
        public byte[] getDigest() {
            return getSha1();
        }
    }

    /**
     * @param stage  阶段
     * @param data   数据缓冲，结束时为null
     * @param offset 本块在缓冲中的起点
     * @param length 本块长度，只发送这些字节
     */
    public FirmwareUpdateCommand(UpdateStep stage, byte[] data, int offset, int length) {
        super(stage, data, offset, length);
    }
}
