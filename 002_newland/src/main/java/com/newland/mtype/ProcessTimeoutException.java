package com.newland.mtype;

/**
 * 处理超时
 */
public class ProcessTimeoutException extends RuntimeException {
	public ProcessTimeoutException(String message) {
		super(message);
	}
}
