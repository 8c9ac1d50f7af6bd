package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 不带校验值下载工作密钥，同 {@link LoadWorkingKeyRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x06}, response = LoadWorkingKeyCommand.LoadWorkingKeyResponse.class)
public class LoadWorkingKeyCommand extends LoadWorkingKeyRequest {

	public LoadWorkingKeyCommand(WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex, byte[] key) {
		super(keyType, mainKeyIndex, workingKeyIndex, key, null);
	}

	@ResponseDefinition
	public static class LoadWorkingKeyResponse extends LoadWorkingKeyRequest.Response {
	}
}
