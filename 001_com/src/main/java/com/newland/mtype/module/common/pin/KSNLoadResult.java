package com.newland.mtype.module.common.pin;

/**
 * KSN/IPEK写入结果
 */
public enum KSNLoadResult {
	SUCCESS, FAILED
}
