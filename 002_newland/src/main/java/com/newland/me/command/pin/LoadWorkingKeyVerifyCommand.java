package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 带校验值下载工作密钥，同 {@link LoadWorkingKeyRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x06}, response = LoadWorkingKeyVerifyCommand.LoadWorkingKeyVerifyResponse.class)
public class LoadWorkingKeyVerifyCommand extends LoadWorkingKeyRequest {

	public LoadWorkingKeyVerifyCommand(WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex, byte[] key,
			byte[] checkValue) {
		super(keyType, mainKeyIndex, workingKeyIndex, key, checkValue);
	}

	@ResponseDefinition
	public static class LoadWorkingKeyVerifyResponse extends LoadWorkingKeyRequest.Response {
	}
}
