package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 数据解密，同 {@link EncryptRequest}（解密模式）
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x03}, response = DecryptCommand.DecryptResponse.class)
public class DecryptCommand extends EncryptRequest {

	public DecryptCommand(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] iv) {
		super(workingKey, (byte) encryptType.getDecryptMode(), data, iv);
	}

	@ResponseDefinition
	public static class DecryptResponse extends EncryptRequest.Response {
		public byte[] getData() {
			return getResult();
		}
	}
}
