package com.newland.me.command.emv;

import com.newland.me.module.emv.QpbocPackage;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 启动加密传输的qPBOC：交易参数中带加密方式（DF1A）、会话数据（DF1B），标签列表（DF35）为明文返回的标签；
 * 应答为交易信息TLV
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x0A}, response = StartEncryptedQpbocCommand.Response.class)
public class StartEncryptedQpbocCommand extends AbstractCommand<StartEncryptedQpbocCommand.Response> {
    @CommandField(description = "交易参数TLV", index = 0, maxLength = 2048, codec = BytesCodec.class)
    private byte[] transPackage;

    public StartEncryptedQpbocCommand(QpbocPackage transPackage, PBOCEncryConfig config) {
        transPackage.setEncryptMode(config.getEncryptMode());
        transPackage.setSessionData(config.getSessionData());
        if (config.getPlainTag() != null) {
            transPackage.setTagList(ISOUtils.str2bcd(config.getPlainTag(), true));
        }
        this.transPackage = transPackage.pack();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
