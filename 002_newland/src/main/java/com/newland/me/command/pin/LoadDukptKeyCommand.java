package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * DUKPT密钥下载（组密钥或IPEK）。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x0B}, response = LoadDukptKeyCommand.LoadDukptKeyResponse.class)
public class LoadDukptKeyCommand extends AbstractCommand<LoadDukptKeyCommand.LoadDukptKeyResponse> {
	@CommandField(description = "密钥组别", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	private byte keyGroup;
	@CommandField(description = "密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	private byte keyIndex;
	@CommandField(description = "密钥种类", index = 2, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	private byte keyType;
	@CommandField(description = "密钥数据", index = 3, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;

	/**
	 * @param keyGroup 密钥组别（0~9）
	 * @param keyIndex 密钥索引（0~15）
	 * @param keyType 密钥种类（组密钥或IPEK）
	 * @param key 密钥数据，IPEK为密文
	 */
	public LoadDukptKeyCommand(byte keyGroup, byte keyIndex, byte keyType, byte[] key) {
		this.keyGroup = keyGroup;
		this.keyIndex = keyIndex;
		this.keyType = keyType;
		this.key = key == null ? new byte[0] : key;
	}

	@ResponseDefinition
	public static class LoadDukptKeyResponse extends AnswerCodeResponse {
		public LoadDukptResultCode getResultCode() {
			return isSuccess() ? LoadDukptResultCode.SUCCESS : LoadDukptResultCode.FAILED;
		}
	}
}
