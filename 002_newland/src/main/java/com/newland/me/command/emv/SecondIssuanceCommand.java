package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 二次授权：变长联机应答TLV；应答为交易信息TLV，含执行结果与脚本结果
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x05}, response = SecondIssuanceCommand.Response.class)
public class SecondIssuanceCommand extends AbstractCommand<SecondIssuanceCommand.Response> {
    @CommandField(description = "联机应答TLV", index = 0, maxLength = 2048, codec = BytesCodec.class)
    private byte[] onlineData;

    public SecondIssuanceCommand(SecondIssuanceRequest request) {
        this.onlineData = request.pack();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
