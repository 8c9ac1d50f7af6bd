package com.newland.me.command.common;

import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 通信测试，同 {@link com.newland.me.command.device.EchoCommand}
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x01}, response = EchoCommand.EchoResponse.class)
public class EchoCommand extends com.newland.me.command.device.EchoCommand {

    /**
     * 通信测试应答
     */
    @ResponseDefinition
    public static class EchoResponse extends EchoResult {
        public byte[] getEchoData() {
            return getData();
        }
    }

    public EchoCommand(byte[] data) {
        super(data);
    }
}
