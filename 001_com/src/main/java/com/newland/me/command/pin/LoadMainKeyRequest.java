package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载主密钥。带校验值时终端先核对，不符则应答失败码；应答带新密钥的校验值。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x05}, response = LoadMainKeyRequest.Response.class)
public class LoadMainKeyRequest extends AbstractCommand<LoadMainKeyRequest.Response> {
	@CommandField(description = "密钥保护方式", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int kekUsingType;
	@CommandField(description = "主密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "密钥数据", index = 2, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "校验值，可为空", index = 3, maxLength = 16, codec = BytesCodec.class)
	private byte[] checkValue;
	@CommandField(description = "密钥版本", index = 4, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyVersion;

	/**
	 * @param kekUsingType 密钥保护方式
	 * @param keyIndex 主密钥索引
	 * @param key 密钥数据
	 * @param checkValue 校验值，可为null
	 * @param keyVersion 密钥版本（或PIN密钥长度），不用时为0
	 */
	public LoadMainKeyRequest(KekUsingType kekUsingType, int keyIndex, byte[] key, byte[] checkValue,
			int keyVersion) {
		this.kekUsingType = kekUsingType.getCode();
		this.keyIndex = keyIndex;
		this.key = key == null ? new byte[0] : key;
		this.checkValue = checkValue == null ? new byte[0] : checkValue;
		this.keyVersion = keyVersion;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "校验值", index = 1, maxLength = 16, codec = BytesCodec.class)
		private byte[] checkValue;

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
