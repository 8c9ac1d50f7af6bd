package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 在终端的密钥区存一把M1卡密钥
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x07}, response = RFCardResponse.class)
public class StoreKey extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "密钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFKeyModeCodec.class)
	private RFKeyMode keyMode;

	@CommandField(description = "密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int index;

	@CommandField(description = "密钥", index = 2, maxLength = 16, codec = BytesCodec.class)
	private byte[] key;

	public StoreKey(RFKeyMode keyMode, int index, byte[] key) {
		this.keyMode = keyMode;
		this.index = index;
		this.key = key;
	}
}
