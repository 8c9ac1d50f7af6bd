package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 非接卡下电
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x02}, response = RFCardResponse.class)
public class PowerOff extends AbstractCommand<RFCardResponse> {
	/** 与上电相同的参数 */
	@CommandField(description = "超时时间(秒)", index = 0, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int timeout;

	public PowerOff(int timeout) {
		this.timeout = timeout;
	}
}
