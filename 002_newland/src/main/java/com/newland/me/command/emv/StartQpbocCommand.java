package com.newland.me.command.emv;

import com.newland.me.module.emv.QpbocPackage;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 启动qPBOC：变长交易参数TLV；应答为最终的交易信息TLV
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x09}, response = StartQpbocCommand.Response.class)
public class StartQpbocCommand extends AbstractCommand<StartQpbocCommand.Response> {
    @CommandField(description = "交易参数TLV", index = 0, maxLength = 2048, codec = BytesCodec.class)
    private byte[] transPackage;

    public StartQpbocCommand(QpbocPackage transPackage) {
        this.transPackage = transPackage.pack();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
