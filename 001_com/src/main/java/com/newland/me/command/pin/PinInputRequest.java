package com.newland.me.command.pin;

import com.newland.me.command.serializer.KeyManageTypeSerializer;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;
import com.newland.mtypex.request.PendingRequest;

/**
 * 密码键盘输入PIN，可取消。输入中每次按键，终端先发应答码"08"的通知（{@link PinNotification}：0x0D输入一位，
 * 0x0A退格），最后发结果（{@link PinInputResponse}：返回码0x00完成、0x06用户取消）。
 * K21构造另带填充、确认方式、按键音和监视外设，其余指令不带这几项。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x01}, response = PinInputRequest.PinInputResponse.class)
public class PinInputRequest extends PendingRequest<CommandResponse> {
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
	@CommandField(description = "最大密码长度", index = 5, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int maxLength;
	@CommandField(description = "允许的密码长度", index = 6, maxLength = 16, codec = BytesCodec.class)
	private byte[] acceptLengths;
	@CommandField(description = "确认键标志（1：允许直接按确认键）", index = 7, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int enterEnabled;
	@CommandField(description = "提示信息", index = 8, maxLength = 128, codec = GbkCodec.class)
	private String prompt;
	@CommandField(description = "超时时间（秒）", index = 9, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int timeout;
	@CommandField(description = "填充（K21）", index = 10, maxLength = 16, codec = BytesCodec.class)
	private byte[] padding;
	@CommandField(description = "确认方式（K21）", index = 11, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private Integer confirmType;
	@CommandField(description = "按键音设置（K21），空为终端默认", index = 12, maxLength = 6, codec = BytesCodec.class)
	private byte[] keySound;
	@CommandField(description = "监视的外设（K21）", index = 13, maxLength = 8, codec = BytesCodec.class)
	private byte[] peripherals;

	/**
	 * @param workingKey PIN工作密钥
	 * @param manageType 密钥管理方式
	 * @param accountInputType 账号处理方式，null同 {@link AccountInputType#NONE}
	 * @param account 账号
	 * @param maxLength 最大密码长度
	 * @param acceptLengths 允许的密码长度，如{4,5,6}
	 * @param enterEnabled 是否允许直接按确认键
	 * @param prompt 提示信息
	 * @param timeout 超时时间（秒）
	 */
	public PinInputRequest(WorkingKey workingKey, KeyManageType manageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] acceptLengths, boolean enterEnabled, String prompt, int timeout) {
		this.keyIndex = workingKey.getIndex();
		this.key = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
		this.manageType = manageType;
		this.accountInputType = (accountInputType == null ? AccountInputType.NONE : accountInputType).getCode();
		this.account = account == null ? "" : account;
		this.maxLength = maxLength;
		this.acceptLengths = acceptLengths == null ? new byte[0] : acceptLengths;
		this.enterEnabled = enterEnabled ? 1 : 0;
		this.prompt = prompt == null ? "" : prompt;
		this.timeout = timeout;
	}

	/**
	 * K21密码键盘输入
	 *
	 * @param prompt 提示信息（金额等）
	 * @param padding 填充
	 * @param confirmType 确认方式
	 * @param keySoundParams 按键音设置，null为终端默认
	 * @param peripherals 一并监视的外设，可为null
	 */
	public PinInputRequest(String prompt, WorkingKey workingKey, KeyManageType manageType,
			AccountInputType accountInputType, String account, int maxLength, byte[] acceptLengths, byte[] padding,
			PinConfirmType confirmType, int timeout, KeySoundParams keySoundParams, PeripheralMonitor[] peripherals) {
		this(workingKey, manageType, accountInputType, account, maxLength, acceptLengths, false, prompt, timeout);
		this.padding = padding == null ? new byte[0] : padding;
		this.confirmType = confirmType == null ? 0 : confirmType.getCode();
		this.keySound = keySoundParams == null ? new byte[0] : keySoundParams.toBytes();
		this.peripherals = new byte[peripherals == null ? 0 : peripherals.length];
		for (int i = 0; i < this.peripherals.length; i++) {
			this.peripherals[i] = (byte) peripherals[i].getCode();
		}
	}

	/** 应答码"08"的按键通知解成 {@link PinNotification}，其余解成 {@link PinInputResponse} */
	@Override
	public CommandResponse decode(byte[] payload) {
		if (payload.length > 2 && payload[0] == '0' && payload[1] == '8') {
			return new NoticeDecoder().decode(payload);
		}
		return super.decode(payload);
	}

	/** 按键通知的解码 */
	@CommandDefinition(code = {(byte) 0x1A, (byte) 0x01}, response = PinNotification.class)
	private static final class NoticeDecoder extends AbstractCommand<PinNotification> {
	}

	/** 按键通知 */
	public interface Notification {
		/** 通知码：0x0D输入一位，0x0A退格 */
		int getType();
	}

	/** 输入结果 */
	public interface Outcome {
		/** 返回码：0x00完成，0x06用户取消 */
		int getReturnCode();

		/** 密文PIN */
		byte[] getPin();

		byte[] getKsn();

		/** 附加数据：1字节，输入的密码位数 */
		byte[] getData();
	}

	/** 按键通知，应答码"08" */
	@ResponseDefinition
	public static class PinNotification extends AnswerCodeResponse implements Notification {
		@CommandField(description = "通知码", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
		private int notifyCode;

		public int getNotifyCode() {
			return notifyCode;
		}

		public int getType() {
			return getNotifyCode();
		}
	}

	/** 输入结果 */
	@ResponseDefinition
	public static class PinInputResponse extends AnswerCodeResponse implements Outcome {
		@CommandField(description = "返回码", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
		private int returnCode;
		@CommandField(description = "密码位数", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
		private int inputLength;
		@CommandField(description = "密文PIN", index = 3, maxLength = 32, codec = BytesCodec.class)
		private byte[] encryptedPin;
		@CommandField(description = "KSN", index = 4, maxLength = 20, codec = BytesCodec.class)
		private byte[] ksn;

		public int getReturnCode() {
			return returnCode;
		}

		public int getInputLength() {
			return inputLength;
		}

		public byte[] getEncryptedPin() {
			return encryptedPin;
		}

		public byte[] getKsn() {
			return ksn;
		}

		public byte[] getPin() {
			return getEncryptedPin();
		}

		public byte[] getData() {
			return new byte[] {(byte) getInputLength()};
		}
	}

	/** PIN管理方式的编码，同 {@link KeyManageTypeSerializer} */
	public static class PinManageTypeSerializer extends KeyManageTypeSerializer {
		public byte[] pack(PinManageType type) {
			return serialize(type);
		}
	}
}
