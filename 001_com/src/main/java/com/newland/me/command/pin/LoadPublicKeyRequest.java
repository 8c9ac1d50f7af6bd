package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载公钥：类型、索引（或总长度）、名称，及四段密钥数据（模、指数、签名、有效期等，依类型而定）。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x08}, response = LoadPublicKeyRequest.Response.class)
public class LoadPublicKeyRequest extends AbstractCommand<LoadPublicKeyRequest.Response> {
	@CommandField(description = "公钥类型", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "公钥索引", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "公钥名", index = 2, maxLength = 64, codec = StringCodec.class)
	private String keyName;
	@CommandField(description = "数据1", index = 3, maxLength = 512, codec = BytesCodec.class)
	private byte[] data1;
	@CommandField(description = "数据2", index = 4, maxLength = 512, codec = BytesCodec.class)
	private byte[] data2;
	@CommandField(description = "数据3", index = 5, maxLength = 512, codec = BytesCodec.class)
	private byte[] data3;
	@CommandField(description = "数据4", index = 6, maxLength = 512, codec = BytesCodec.class)
	private byte[] data4;

	public LoadPublicKeyRequest(LoadPKType keyType, int keyIndex, String keyName, byte[] data1, byte[] data2,
			byte[] data3, byte[] data4) {
		this.keyType = keyType.getCode();
		this.keyIndex = keyIndex;
		this.keyName = keyName == null ? "" : keyName;
		this.data1 = data1 == null ? new byte[0] : data1;
		this.data2 = data2 == null ? new byte[0] : data2;
		this.data3 = data3 == null ? new byte[0] : data3;
		this.data4 = data4 == null ? new byte[0] : data4;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		public LoadPKResultCode getResultCode() {
			return isSuccess() ? LoadPKResultCode.SUCCESS : LoadPKResultCode.FAILED;
		}
	}
}
