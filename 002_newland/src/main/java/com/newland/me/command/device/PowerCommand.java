package com.newland.me.command.device;

import com.newland.me.protocol.codec.ByteCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 电源控制，指令码0x1D 0x07。请求：1字节模式，0x01休眠、0x02关机、0x03重启、0x04待机；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x07}, response = PowerCommand.Response.class)
public class PowerCommand extends AbstractCommand<PowerCommand.Response> {
    private static final byte SLEEP = 0x01;
    private static final byte SHUTDOWN = 0x02;
    private static final byte REBOOT = 0x03;
    private static final byte STANDBY = 0x04;

    @CommandField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private Byte mode;

    @ResponseDefinition
    public static class Response extends AbstractResponse {

    }

    protected PowerCommand(byte mode) {
        this.mode = mode;
    }

    public static PowerCommand sleep() {
        return new PowerCommand(SLEEP);
    }

    public static PowerCommand shutdown() {
        return new PowerCommand(SHUTDOWN);
    }

    public static PowerCommand reboot() {
        return new PowerCommand(REBOOT);
    }

    public static PowerCommand standby() {
        return new PowerCommand(STANDBY);
    }
}
