package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 装载已存储的M1卡密钥，供 {@link AuthenticateByLoadedKey} 使用
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x08}, response = RFCardResponse.class)
public class LoadKey extends AbstractCommand<RFCardResponse> {
	@CommandField(description = "密钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFKeyModeCodec.class)
	private RFKeyMode keyMode;

	@CommandField(description = "扇区号", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int sector;

	public LoadKey(RFKeyMode keyMode, int sector) {
		this.keyMode = keyMode;
		this.sector = sector;
	}
}
