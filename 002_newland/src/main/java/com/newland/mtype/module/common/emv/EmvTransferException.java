package com.newland.mtype.module.common.emv;

/**
 * EMV流程异常
 */
public class EmvTransferException extends RuntimeException {

	public EmvTransferException(String message) {
		super(message);
	}

	public EmvTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
