package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * M1卡值块加值
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x0D}, response = RFCardResponse.class)
public class IncrementValue extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "块号", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int block;

	@CommandField(description = "值", index = 1, maxLength = 16, codec = BytesCodec.class)
	private byte[] data;

	public IncrementValue(int block, byte[] data) {
		this.block = block;
		this.data = data;
	}
}
