package com.newland.me.command.device;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 通信测试，指令码0x1D 0x01。请求：2字节BCD长度 + 数据；应答："00" + 2字节BCD长度 + 原样返回的数据。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x01}, response = EchoCommand.EchoResult.class)
public class EchoCommand extends AbstractCommand<EchoCommand.EchoResult> {

    @CommandField(description = "测试数据", index = 0, maxLength = 1024, codec = BytesCodec.class)
    private byte[] data;

    /**
     * 通信测试应答
     */
    @ResponseDefinition
    public static class EchoResult extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "返回数据", index = 1, maxLength = 1024, codec = BytesCodec.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }

    public EchoCommand(byte[] data) {
        this.data = data;
    }
}
