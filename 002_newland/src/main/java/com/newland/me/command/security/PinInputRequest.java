package com.newland.me.command.security;

import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * 密码键盘输入PIN，同 {@link com.newland.me.command.pin.PinInputRequest}
 */
public class PinInputRequest extends com.newland.me.command.pin.PinInputRequest {

	public PinInputRequest(WorkingKey workingKey, PinManageType manageType, AccountInputType accountInputType,
			String account, int maxLength, byte[] acceptLengths, boolean enterEnabled, String prompt, int timeout) {
		super(workingKey, manageType, accountInputType, account, maxLength, acceptLengths, enterEnabled, prompt,
				timeout);
	}
}
