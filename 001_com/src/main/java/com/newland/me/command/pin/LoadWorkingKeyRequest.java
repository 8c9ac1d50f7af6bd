package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载工作密钥：密钥数据由指定主密钥加密。带校验值时终端先核对，不符则应答失败码；应答带新密钥的校验值。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x06}, response = LoadWorkingKeyRequest.Response.class)
public class LoadWorkingKeyRequest extends AbstractCommand<LoadWorkingKeyRequest.Response> {
	@CommandField(description = "工作密钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "主密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int mainKeyIndex;
	@CommandField(description = "工作密钥索引", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int workingKeyIndex;
	@CommandField(description = "密钥数据", index = 3, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "校验值，可为空", index = 4, maxLength = 16, codec = BytesCodec.class)
	private byte[] checkValue;
	@CommandField(description = "密钥算法（K21）", index = 5, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private Integer keyWorkingMode;

	/**
	 * @param keyType 工作密钥类型
	 * @param mainKeyIndex 主密钥索引
	 * @param workingKeyIndex 工作密钥索引
	 * @param key 由主密钥加密的工作密钥
	 * @param checkValue 校验值，可为null
	 */
	public LoadWorkingKeyRequest(WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex, byte[] key,
			byte[] checkValue) {
		this.keyType = keyType.getCode();
		this.mainKeyIndex = mainKeyIndex;
		this.workingKeyIndex = workingKeyIndex;
		this.key = key == null ? new byte[0] : key;
		this.checkValue = checkValue == null ? new byte[0] : checkValue;
	}

	/** 另指定密钥算法 */
	public LoadWorkingKeyRequest(KeyWorkingMode keyWorkingMode, WorkingKeyType keyType, int mainKeyIndex,
			int workingKeyIndex, byte[] key, byte[] checkValue) {
		this(keyType, mainKeyIndex, workingKeyIndex, key, checkValue);
		this.keyWorkingMode = keyWorkingMode.getCode();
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
