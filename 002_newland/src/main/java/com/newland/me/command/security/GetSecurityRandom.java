package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 取终端产生的安全随机数
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x02}, response = GetSecurityRandom.Response.class)
public class GetSecurityRandom extends AbstractCommand<GetSecurityRandom.Response> {

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "随机数", index = 1, maxLength = 64, codec = BytesCodec.class)
		private byte[] random;

		public byte[] getRandom() {
			return random;
		}
	}
}
