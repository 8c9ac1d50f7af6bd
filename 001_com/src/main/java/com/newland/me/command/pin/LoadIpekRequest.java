package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 写入DUKPT的IPEK及KSN，或只写KSN。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x07}, response = LoadIpekRequest.Response.class)
public class LoadIpekRequest extends AbstractCommand<LoadIpekRequest.Response> {
	@CommandField(description = "写入方式", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "IPEK，只写KSN时为空", index = 2, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "KSN", index = 3, maxLength = 20, codec = BytesCodec.class)
	private byte[] ksn;
	@CommandField(description = "KSN中使用的字节数", index = 4, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int ksnLength;
	@CommandField(description = "校验值，可为空", index = 5, maxLength = 16, codec = BytesCodec.class)
	private byte[] checkValue;

	/**
	 * @param keyType 写入方式
	 * @param keyIndex 密钥索引，0为用KSN中的索引
	 * @param key IPEK
	 * @param ksn KSN（10字节）
	 * @param ksnLength KSN中从高位起实际使用的字节数（10、8或0）
	 * @param checkValue 校验值，可为null
	 */
	public LoadIpekRequest(KSNKeyType keyType, int keyIndex, byte[] key, byte[] ksn, int ksnLength,
			byte[] checkValue) {
		this.keyType = keyType.getCode();
		this.keyIndex = keyIndex;
		this.key = key == null ? new byte[0] : key;
		this.ksn = ksn == null ? new byte[0] : ksn;
		this.ksnLength = ksnLength;
		this.checkValue = checkValue == null ? new byte[0] : checkValue;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		public KSNLoadResult getResult() {
			return isSuccess() ? KSNLoadResult.SUCCESS : KSNLoadResult.FAILED;
		}
	}
}
