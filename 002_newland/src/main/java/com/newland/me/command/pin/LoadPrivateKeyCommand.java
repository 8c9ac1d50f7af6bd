package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mtype.module.common.pin.LoadPriKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载私钥：格式、总长度、索引，及八段密钥数据（依格式为模、指数，或p、q等CRT分量及其长度）。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x09}, response = LoadPrivateKeyCommand.LoadPrivateKeyResponse.class)
public class LoadPrivateKeyCommand extends AbstractCommand<LoadPrivateKeyCommand.LoadPrivateKeyResponse> {
	@CommandField(description = "私钥格式", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "密钥总长度", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int totalLength;
	@CommandField(description = "私钥索引", index = 2, maxLength = 64, codec = StringCodec.class)
	private String keyIndex;
	@CommandField(description = "数据1", index = 3, maxLength = 512, codec = BytesCodec.class)
	private byte[] data1;
	@CommandField(description = "数据2", index = 4, maxLength = 512, codec = BytesCodec.class)
	private byte[] data2;
	@CommandField(description = "数据3", index = 5, maxLength = 512, codec = BytesCodec.class)
	private byte[] data3;
	@CommandField(description = "数据4", index = 6, maxLength = 512, codec = BytesCodec.class)
	private byte[] data4;
	@CommandField(description = "数据5", index = 7, maxLength = 512, codec = BytesCodec.class)
	private byte[] data5;
	@CommandField(description = "数据6", index = 8, maxLength = 512, codec = BytesCodec.class)
	private byte[] data6;
	@CommandField(description = "数据7", index = 9, maxLength = 512, codec = BytesCodec.class)
	private byte[] data7;
	@CommandField(description = "数据8", index = 10, maxLength = 512, codec = BytesCodec.class)
	private byte[] data8;

	public LoadPrivateKeyCommand(LoadPriKType keyType, int totalLength, String keyIndex, byte[] data1, byte[] data2,
			byte[] data3, byte[] data4, byte[] data5, byte[] data6, byte[] data7, byte[] data8) {
		this.keyType = keyType.getCode();
		this.totalLength = totalLength;
		this.keyIndex = keyIndex == null ? "" : keyIndex;
		this.data1 = orEmpty(data1);
		this.data2 = orEmpty(data2);
		this.data3 = orEmpty(data3);
		this.data4 = orEmpty(data4);
		this.data5 = orEmpty(data5);
		this.data6 = orEmpty(data6);
		this.data7 = orEmpty(data7);
		this.data8 = orEmpty(data8);
	}

	private static byte[] orEmpty(byte[] data) {
		return data == null ? new byte[0] : data;
	}

	@ResponseDefinition
	public static class LoadPrivateKeyResponse extends AnswerCodeResponse {
		public LoadPriKResultCode getResultCode() {
			return isSuccess() ? LoadPriKResultCode.SUCCESS : LoadPriKResultCode.FAILED;
		}
	}
}
