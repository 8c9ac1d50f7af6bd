package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 写入KSN/IPEK，同 {@link LoadIpekRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x07}, response = KsnLoadCommand.KsnLoadResponse.class)
public class KsnLoadCommand extends LoadIpekRequest {

	public KsnLoadCommand(KSNKeyType keyType, int keyIndex, byte[] key, byte[] ksn, int ksnLength,
			byte[] checkValue) {
		super(keyType, keyIndex, key, ksn, ksnLength, checkValue);
	}

	@ResponseDefinition
	public static class KsnLoadResponse extends LoadIpekRequest.Response {
	}
}
