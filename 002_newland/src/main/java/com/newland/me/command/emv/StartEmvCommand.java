package com.newland.me.command.emv;

import com.newland.me.emv.EmvTransaction;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 执行EMV流程的一步：变长交易上下文TLV（步骤、流程类型、金额、标签列表等）；应答为交易信息TLV，含执行结果
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x04}, response = StartEmvCommand.Response.class)
public class StartEmvCommand extends AbstractCommand<StartEmvCommand.Response> {
    @CommandField(description = "交易上下文TLV", index = 0, maxLength = 2048, codec = BytesCodec.class)
    private byte[] context;

    public StartEmvCommand(EmvTransaction context) {
        this.context = context.pack();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
