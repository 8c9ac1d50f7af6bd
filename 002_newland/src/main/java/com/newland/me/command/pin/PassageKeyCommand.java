package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读取终端当前的透传密钥（密文、校验值及MAC）。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x0C}, response = PassageKeyCommand.PassageKeyResponse.class)
public class PassageKeyCommand extends AbstractCommand<PassageKeyCommand.PassageKeyResponse> {

	@ResponseDefinition
	public static class PassageKeyResponse extends AnswerCodeResponse {
		@CommandField(description = "透传密钥", index = 1, maxLength = 256, codec = BytesCodec.class)
		private byte[] passageKey;

		public byte[] getPassageKey() {
			return passageKey;
		}
	}
}
