package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 以随指令给出的密钥认证M1卡
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x0A}, response = RFCardResponse.class)
public class AuthenticateByExtendKey extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "密钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFKeyModeCodec.class)
	private RFKeyMode keyMode;

	@CommandField(description = "UID", index = 1, maxLength = 16, codec = BytesCodec.class)
	private byte[] uid;

	@CommandField(description = "密钥标识", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyId;

	@CommandField(description = "密钥", index = 3, maxLength = 16, codec = BytesCodec.class)
	private byte[] key;

	public AuthenticateByExtendKey(RFKeyMode keyMode, byte[] uid, int keyId, byte[] key) {
		this.keyMode = keyMode;
		this.uid = uid;
		this.keyId = keyId;
		this.key = key;
	}
}
