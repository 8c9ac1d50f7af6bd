package com.newland.me.command.emv;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 结束EMV流程：1字节，1为同意（确认）交易，0为拒绝
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x06}, response = EnableEmvCommand.Response.class)
public class EnableEmvCommand extends AbstractCommand<EnableEmvCommand.Response> {
    @CommandField(description = "是否同意", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private Integer approved;

    public EnableEmvCommand(boolean approved) {
        this.approved = approved ? 1 : 0;
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
