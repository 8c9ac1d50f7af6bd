package com.newland.me.command.pin;

import com.newland.me.command.serializer.KeyManageTypeSerializer;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 无键盘PIN加密：终端用PIN工作密钥把送入的明文PIN加密成PIN块。应答的状态字节0x00为成功。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x02}, response = EncryptPinRequest.Response.class)
public class EncryptPinRequest extends AbstractCommand<EncryptPinRequest.Response> {
	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;
	@CommandField(description = "外部工作密钥，使用终端内密钥时为空", index = 1, maxLength = 64, codec = BytesCodec.class)
	private byte[] key;
	@CommandField(description = "密钥管理方式", index = 2, maxLength = 1, fixedLength = 1, codec = KeyManageTypeSerializer.class)
	private KeyManageType manageType;
	@CommandField(description = "账号处理方式", index = 3, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int accountInputType;
	@CommandField(description = "账号", index = 4, maxLength = 64, codec = StringCodec.class)
	private String account;
	@CommandField(description = "明文PIN", index = 5, maxLength = 16, codec = BytesCodec.class)
	private byte[] pin;
	@CommandField(description = "密码长度", index = 6, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private Integer pinLength;
	@CommandField(description = "密钥数据", index = 7, maxLength = 64, codec = BytesCodec.class)
	private byte[] keyData;
	@CommandField(description = "密钥校验值", index = 8, maxLength = 16, codec = BytesCodec.class)
	private byte[] keyCheckValue;

	/**
	 * @param workingKey PIN工作密钥
	 * @param manageType 密钥管理方式
	 * @param accountInputType 账号处理方式，null同 {@link AccountInputType#NONE}
	 * @param account 账号
	 * @param pin 明文PIN
	 */
	public EncryptPinRequest(WorkingKey workingKey, KeyManageType manageType, AccountInputType accountInputType,
			String account, byte[] pin) {
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.manageType = manageType;
		this.accountInputType = (accountInputType == null ? AccountInputType.NONE : accountInputType).getCode();
		this.account = account == null ? "" : account;
		this.pin = pin == null ? new byte[0] : pin;
	}

	/** 另带密码长度、密钥数据和校验值 */
	protected EncryptPinRequest(WorkingKey workingKey, KeyManageType manageType, AccountInputType accountInputType,
			String account, byte[] pin, int pinLength, byte[] keyData, byte[] keyCheckValue) {
		this(workingKey, manageType, accountInputType, account, pin);
		this.pinLength = pinLength;
		this.keyData = keyData == null ? new byte[0] : keyData;
		this.keyCheckValue = keyCheckValue == null ? new byte[0] : keyCheckValue;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "状态", index = 1, maxLength = 1, fixedLength = 1, codec = BytesCodec.class)
		private byte[] status;
		@CommandField(description = "PIN块", index = 2, maxLength = 32, codec = BytesCodec.class)
		private byte[] pinBlock;
		@CommandField(description = "KSN", index = 3, maxLength = 20, codec = BytesCodec.class)
		private byte[] ksn;

		/** 1字节状态，0x00为成功 */
		public byte[] getStatus() {
			return status;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
