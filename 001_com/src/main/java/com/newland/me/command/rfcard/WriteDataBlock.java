package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 写M1卡的一个数据块
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x0C}, response = RFCardResponse.class)
public class WriteDataBlock extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "块号", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int block;

	@CommandField(description = "块数据", index = 1, maxLength = 16, codec = BytesCodec.class)
	private byte[] data;

	public WriteDataBlock(int block, byte[] data) {
		this.block = block;
		this.data = data;
	}
}
