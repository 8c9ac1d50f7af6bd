package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读M1卡的一个数据块
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x0B}, response = ReadDataBlock.ReadDataBlockResponse.class)
public class ReadDataBlock extends AbstractCommand<ReadDataBlock.ReadDataBlockResponse> {
	@CommandField(description = "块号", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int block;

	public ReadDataBlock(int block) {
		this.block = block;
	}

	/**
	 * 块数据应答
	 */
	@ResponseDefinition
	public static class ReadDataBlockResponse extends RFCardResponse {
		@CommandField(description = "块数据", index = 1, maxLength = 16, codec = BytesCodec.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
