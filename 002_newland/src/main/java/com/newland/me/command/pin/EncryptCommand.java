package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 数据加密，同 {@link EncryptRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x03}, response = EncryptCommand.EncryptResponse.class)
public class EncryptCommand extends EncryptRequest {

	public EncryptCommand(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] iv) {
		super(workingKey, encryptType, data, iv);
	}

	@ResponseDefinition
	public static class EncryptResponse extends EncryptRequest.Response {
		public byte[] getData() {
			return getResult();
		}
	}
}
