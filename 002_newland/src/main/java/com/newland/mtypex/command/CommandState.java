package com.newland.mtypex.command;

/**
 * 指令执行结果状态
 */
public enum CommandState {
	SUCCESS, USER_CANCELED, FAILED
}
