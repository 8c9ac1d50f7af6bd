package com.newland.me.command.emv;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读取上一笔交易的数据：1字节数据类型代码；应答数据为该数据
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x08}, response = FetchLastTradeInfoCommand.Response.class)
public class FetchLastTradeInfoCommand extends AbstractCommand<FetchLastTradeInfoCommand.Response> {
    @CommandField(description = "数据类型", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private Integer dataType;

    public FetchLastTradeInfoCommand(EmvDataType dataType) {
        this.dataType = dataType.getCode();
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
