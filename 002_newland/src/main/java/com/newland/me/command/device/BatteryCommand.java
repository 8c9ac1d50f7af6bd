package com.newland.me.command.device;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读电池信息，指令码0x1D 0x06。请求无数据；应答："00" + 充电状态（1字节）+ 电量（1字节，百分比）
 * + 电压（2字节，毫伏，高位在前）。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x06}, response = BatteryCommand.BatteryResult.class)
public class BatteryCommand extends AbstractCommand<BatteryCommand.BatteryResult> {

    /**
     * 电池信息应答
     */
    @ResponseDefinition
    public static class BatteryResult extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "充电状态", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
        private int chargeState;

        @CommandField(description = "电量", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
        private int level;

        @CommandField(description = "电压", index = 3, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
        private int voltage;

        public int getChargeState() {
            return chargeState;
        }

        public int getLevel() {
            return level;
        }

        public int getVoltage() {
            return voltage;
        }
    }
}
