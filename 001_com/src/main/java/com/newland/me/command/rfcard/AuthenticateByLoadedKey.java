package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 以已装载的密钥认证M1卡的块
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x09}, response = RFCardResponse.class)
public class AuthenticateByLoadedKey extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "密钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFKeyModeCodec.class)
	private RFKeyMode keyMode;

	@CommandField(description = "UID", index = 1, maxLength = 16, codec = BytesCodec.class)
	private byte[] uid;

	@CommandField(description = "块号", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int block;

	public AuthenticateByLoadedKey(RFKeyMode keyMode, byte[] uid, int block) {
		this.keyMode = keyMode;
		this.uid = uid;
		this.block = block;
	}
}
