package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读取当前交易数据：变长标签列表；应答为所列标签的TLV
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x07}, response = GetEmvDataCommand.Response.class)
public class GetEmvDataCommand extends AbstractCommand<GetEmvDataCommand.Response> {
    @CommandField(description = "标签列表", index = 0, maxLength = 1024, codec = BytesCodec.class)
    private byte[] tags;

    public GetEmvDataCommand(byte[] tags) {
        this.tags = tags;
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {
    }
}
