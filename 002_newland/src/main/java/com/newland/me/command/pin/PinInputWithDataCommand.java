package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 带密码长度、密钥数据和校验值的无键盘PIN加密，同 {@link PinInputNoKeyboardCommand}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x02}, response = PinInputWithDataCommand.PinInputWithDataResponse.class)
public class PinInputWithDataCommand extends PinInputNoKeyboardCommand {

	/**
	 * @param pin 明文PIN
	 * @param pinLength 密码长度
	 * @param keyData 密钥数据
	 * @param keyCheckValue 密钥校验值
	 */
	public PinInputWithDataCommand(WorkingKey workingKey, PinManageType manageType,
			AccountInputType accountInputType, String account, byte[] pin, int pinLength, byte[] keyData,
			byte[] keyCheckValue) {
		super(workingKey, manageType, accountInputType, account, pin, pinLength, keyData, keyCheckValue);
	}

	@ResponseDefinition
	public static class PinInputWithDataResponse extends PinInputNoKeyboardCommand.PinInputNoKeyboardResponse {
	}
}
