package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读取终端中的公钥：应答带模与指数，密钥不存在时应答失败码。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x0A}, response = GetPublicKeyCommand.GetPublicKeyResponse.class)
public class GetPublicKeyCommand extends AbstractCommand<GetPublicKeyCommand.GetPublicKeyResponse> {
	@CommandField(description = "公钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "公钥索引", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int keyIndex;

	public GetPublicKeyCommand(LoadPKType keyType, int keyIndex) {
		this.keyType = keyType.getCode();
		this.keyIndex = keyIndex;
	}

	@ResponseDefinition
	public static class GetPublicKeyResponse extends AnswerCodeResponse {
		@CommandField(description = "模", index = 1, maxLength = 512, codec = BytesCodec.class)
		private byte[] modulus;
		@CommandField(description = "指数", index = 2, maxLength = 8, codec = BytesCodec.class)
		private byte[] exponent;

		/** 公钥；密钥不存在时为null */
		public PublicKey getPublicKey() {
			return isSuccess() ? new PublicKey(modulus, exponent) : null;
		}
	}
}
