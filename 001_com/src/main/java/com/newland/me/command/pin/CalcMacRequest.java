package com.newland.me.command.pin;

import com.newland.me.command.serializer.KeyManageTypeSerializer;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 用MAC工作密钥计算MAC。数据最多1024字节，更长的数据分块发送：块类型0x00唯一块、0x01首块、0x02中间块、0x03末块，
 * 末块（或唯一块）的应答带MAC。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x04}, response = CalcMacRequest.Response.class)
public class CalcMacRequest extends AbstractCommand<CalcMacRequest.Response> {
	@CommandField(description = "MAC算法", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int algorithm;
	@CommandField(description = "密钥管理方式", index = 1, maxLength = 1, fixedLength = 1, codec = KeyManageTypeSerializer.class)
	private KeyManageType manageType;
	@CommandField(description = "工作密钥索引", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "外部工作密钥，使用终端内密钥时为空", index = 3, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "块类型", index = 4, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int blockType;
	@CommandField(description = "数据", index = 5, maxLength = 1024, codec = BytesCodec.class)
	private byte[] data;
	@CommandField(description = "初始向量", index = 6, maxLength = 16, codec = BytesCodec.class)
	private byte[] iv;

	public CalcMacRequest(MacAlgorithm algorithm, KeyManageType manageType, WorkingKey workingKey, byte[] data) {
		this(0x00, algorithm, manageType, workingKey, data, null);
	}

	/** 带初始向量 */
	public CalcMacRequest(MacAlgorithm algorithm, KeyManageType manageType, WorkingKey workingKey, byte[] data,
			byte[] iv) {
		this(0x00, algorithm, manageType, workingKey, data, iv);
	}

	/**
	 * @param blockType 块类型
	 * @param iv 初始向量，可为null
	 */
	protected CalcMacRequest(int blockType, MacAlgorithm algorithm, KeyManageType manageType, WorkingKey workingKey,
			byte[] data, byte[] iv) {
		this.algorithm = algorithm.getCode();
		this.manageType = manageType;
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.blockType = blockType;
		this.data = data == null ? new byte[0] : data;
		this.iv = iv;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "MAC", index = 1, maxLength = 16, codec = BytesCodec.class)
		private byte[] mac;
		@CommandField(description = "KSN", index = 2, maxLength = 20, codec = BytesCodec.class)
		private byte[] ksn;

		public MacResult getMacResult() {
			return new MacResult(mac, ksn);
		}
	}
}
