package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置终端EMV参数：变长参数TLV
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x03}, response = SetTerminalParamsCommand.Response.class)
public class SetTerminalParamsCommand extends AbstractCommand<SetTerminalParamsCommand.Response> {
    @CommandField(description = "终端参数TLV", index = 0, maxLength = 1024, codec = BytesCodec.class)
    private byte[] params;

    public SetTerminalParamsCommand(TerminalConfig config) {
        this.params = config.pack();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
