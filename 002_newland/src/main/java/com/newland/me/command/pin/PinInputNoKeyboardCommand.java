package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 无键盘PIN加密，同 {@link EncryptPinRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x02}, response = PinInputNoKeyboardCommand.PinInputNoKeyboardResponse.class)
public class PinInputNoKeyboardCommand extends EncryptPinRequest {

	public PinInputNoKeyboardCommand(WorkingKey workingKey, PinManageType manageType,
			AccountInputType accountInputType, String account, byte[] pin) {
		super(workingKey, manageType, accountInputType, account, pin);
	}

	/** 另带密码长度、密钥数据和校验值 */
	protected PinInputNoKeyboardCommand(WorkingKey workingKey, PinManageType manageType,
			AccountInputType accountInputType, String account, byte[] pin, int pinLength, byte[] keyData,
			byte[] keyCheckValue) {
		super(workingKey, manageType, accountInputType, account, pin, pinLength, keyData, keyCheckValue);
	}

	@ResponseDefinition
	public static class PinInputNoKeyboardResponse extends EncryptPinRequest.Response {
		/** 1字节状态，0x00为成功，同 {@link #getStatus()} */
		public byte[] getResultCode() {
			return getStatus();
		}
	}
}
