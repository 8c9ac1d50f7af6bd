package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 按UID选卡
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x06}, response = RFCardResponse.class)
public class ChooseCard extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "UID", index = 0, maxLength = 16, codec = BytesCodec.class)
	private byte[] uid;

	public ChooseCard(byte[] uid) {
		this.uid = uid;
	}
}
