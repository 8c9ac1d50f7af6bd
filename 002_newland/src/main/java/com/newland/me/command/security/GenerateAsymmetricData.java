package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 终端生成非对称密钥对：应答公钥（数据）与附加数据。
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x06}, response = GenerateAsymmetricData.GenerateAsymmetricDataResponse.class)
public class GenerateAsymmetricData extends AbstractCommand<GenerateAsymmetricData.GenerateAsymmetricDataResponse> {
	@CommandField(description = "类型", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	private byte type;
	@CommandField(description = "密钥用途", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyUsage;
	@CommandField(description = "密钥位数", index = 2, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int keyBits;
	@CommandField(description = "公钥指数", index = 3, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
	private int exponent;

	/**
	 * @param type 类型，非对称密钥对为2
	 * @param keyUsage 密钥用途
	 * @param keyBits 密钥位数
	 * @param exponent 公钥指数
	 */
	public GenerateAsymmetricData(byte type, int keyUsage, int keyBits, int exponent) {
		this.type = type;
		this.keyUsage = keyUsage;
		this.keyBits = keyBits;
		this.exponent = exponent;
	}

	@ResponseDefinition
	public static class GenerateAsymmetricDataResponse extends AnswerCodeResponse {
		@CommandField(description = "公钥", index = 1, maxLength = 1024, codec = BytesCodec.class)
		private byte[] data;
		@CommandField(description = "附加数据", index = 2, maxLength = 1024, codec = BytesCodec.class)
		private byte[] extraData;

		public AuthenticationResult.ResultCode getResultCode() {
			return isSuccess() ? AuthenticationResult.ResultCode.SUCCESS : AuthenticationResult.ResultCode.FAILED;
		}

		public byte[] getData() {
			return data;
		}

		public byte[] getExtraData() {
			return extraData;
		}
	}
}
