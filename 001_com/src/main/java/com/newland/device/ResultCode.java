package com.newland.device;

/**
 * K21指令结果
 */
public enum ResultCode {
	SUCCESS, FAILED, USER_CANCEL, CONTINUE, PACKAGE_ERROR
}
