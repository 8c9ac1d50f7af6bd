package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载公钥，同 {@link LoadPublicKeyRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x08}, response = LoadPublicKeyCommand.LoadPublicKeyResponse.class)
public class LoadPublicKeyCommand extends LoadPublicKeyRequest {

	public LoadPublicKeyCommand(LoadPKType keyType, int keyIndex, String keyName, byte[] data1, byte[] data2,
			byte[] data3, byte[] data4) {
		super(keyType, keyIndex, keyName, data1, data2, data3, data4);
	}

	@ResponseDefinition
	public static class LoadPublicKeyResponse extends LoadPublicKeyRequest.Response {
	}
}
