package com.newland.me.command.common;

import com.newland.me.command.device.BatteryCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读电池信息，同 {@link BatteryCommand}
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x06}, response = BatteryInfoCommand.BatteryInfoResponse.class)
public class BatteryInfoCommand extends BatteryCommand {

    /**
     * 电池信息应答
     */
    @ResponseDefinition
    public static class BatteryInfoResponse extends BatteryResult {
    }
}
