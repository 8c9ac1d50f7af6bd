package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;

/**
 * EMV步骤处理异常，错误码为读卡器返回的执行结果（未知时为-1）
 */
public class ProcessEmvStepException extends DeviceRTException {

	public ProcessEmvStepException(int code, String message) {
		super(code, message);
	}
}
