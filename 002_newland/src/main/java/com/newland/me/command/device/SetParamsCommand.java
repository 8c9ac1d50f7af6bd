package com.newland.me.command.device;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设置设备参数，指令码0x1D 0x05。请求：2字节BCD长度 + 参数的TLV数据；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x05}, response = SetParamsCommand.Response.class)
public class SetParamsCommand extends AbstractCommand<SetParamsCommand.Response> {

    @CommandField(description = "参数TLV", index = 0, maxLength = 4096, codec = BytesCodec.class)
    private byte[] tlv;

    @ResponseDefinition
    public static class Response extends AbstractResponse {

    }

    public SetParamsCommand(byte[] tlv) {
        this.tlv = tlv;
    }
}
