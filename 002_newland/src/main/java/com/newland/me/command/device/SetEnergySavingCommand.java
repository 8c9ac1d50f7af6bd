/*
 * Describes the device command with code 0x1d 0x26, which sets three energy-saving times. Each
 * time is sent as a fixed two-byte integer field through IntTypeConverter, in index order standby,
 * sleep, shutdown. Its response declares no fields of its own.
 */
package com.newland.me.command.device;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

@CommandDefinition(code = {0x1d, 0x26}, response = SetEnergySavingCommand.Response.class)
public class SetEnergySavingCommand extends AbstractCommand {
    // Has index 0 and a fixed length of two bytes, so the value must fit what IntTypeConverter
    // writes into two bytes.
    @CommandField(description = "\u8fdb\u5165\u5f85\u673a\u65f6\u95f4", index = 0, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int deviceStandbyTime;

    @CommandField(description = "\u8fdb\u5165\u7761\u7720\u65f6\u95f4", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int deviceSleepTime;

    @CommandField(description = "\u8fdb\u5165\u5173\u673a\u65f6\u95f4", index = 2, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int deviceShowndownTime;

    // Declares no fields, so the reply is handled entirely by AbstractResponse.
    @ResponseDefinition
    public static class Response extends AbstractResponse {

    }

    // Stores the values without checks; they are encoded later through the field annotations.
    public SetEnergySavingCommand(int deviceStandbyTime, int deviceSleepTime, int deviceShowndownTime) {
        super();
        this.deviceStandbyTime = deviceStandbyTime;
        this.deviceSleepTime = deviceSleepTime;
        this.deviceShowndownTime = deviceShowndownTime;
    }
}
