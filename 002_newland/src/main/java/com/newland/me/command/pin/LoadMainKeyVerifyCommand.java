package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 带校验值下载主密钥，同 {@link LoadMainKeyRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x05}, response = LoadMainKeyVerifyCommand.LoadMainKeyVerifyResponse.class)
public class LoadMainKeyVerifyCommand extends LoadMainKeyRequest {

	public LoadMainKeyVerifyCommand(KekUsingType kekUsingType, int keyIndex, byte[] key, byte[] checkValue,
			int keyVersion) {
		super(kekUsingType, keyIndex, key, checkValue, keyVersion);
	}

	@ResponseDefinition
	public static class LoadMainKeyVerifyResponse extends LoadMainKeyRequest.Response {
	}
}
