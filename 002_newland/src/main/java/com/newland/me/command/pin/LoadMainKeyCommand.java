package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 不带校验值下载主密钥，同 {@link LoadMainKeyRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x05}, response = LoadMainKeyCommand.LoadMainKeyResponse.class)
public class LoadMainKeyCommand extends LoadMainKeyRequest {

	public LoadMainKeyCommand(KekUsingType kekUsingType, int keyIndex, byte[] key) {
		this(kekUsingType, keyIndex, key, 0);
	}

	public LoadMainKeyCommand(KekUsingType kekUsingType, int keyIndex, byte[] key, int keyVersion) {
		super(kekUsingType, keyIndex, key, null, keyVersion);
	}

	@ResponseDefinition
	public static class LoadMainKeyResponse extends LoadMainKeyRequest.Response {
	}
}
