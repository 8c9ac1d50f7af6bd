package com.newland.mtype.module.common.emv;

/**
 * EMV工作模式
 */
public enum EmvWorkingMode {
	GENERAL
}
