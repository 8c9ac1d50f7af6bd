package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 用数据工作密钥加密或解密数据。模式字节：低4位0x01加密CBC、0x02加密ECB、0x03解密CBC、0x04解密ECB；
 * 高4位为算法，0x00标准、0x10汉信、0x20双层离散、0x30 UMS。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x03}, response = EncryptRequest.Response.class)
public class EncryptRequest extends AbstractCommand<EncryptRequest.Response> {
	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "外部工作密钥，使用终端内密钥时为空", index = 1, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "模式", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int mode;
	@CommandField(description = "数据", index = 3, maxLength = 1024, codec = BytesCodec.class)
	private byte[] data;
	@CommandField(description = "初始向量，ECB时为空", index = 4, maxLength = 16, codec = BytesCodec.class)
	private byte[] iv;

	/** 以标准算法加密 */
	public EncryptRequest(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] iv) {
		this(workingKey, (byte) encryptType.getEncryptMode(), data, iv);
	}

	/**
	 * @param mode 模式字节
	 */
	public EncryptRequest(WorkingKey workingKey, byte mode, byte[] data, byte[] iv) {
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.mode = mode & 0xFF;
		this.data = data == null ? new byte[0] : data;
		this.iv = iv == null ? new byte[0] : iv;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "结果数据", index = 1, maxLength = 1024, codec = BytesCodec.class)
		private byte[] result;

		public byte[] getResult() {
			return result;
		}
	}
}
