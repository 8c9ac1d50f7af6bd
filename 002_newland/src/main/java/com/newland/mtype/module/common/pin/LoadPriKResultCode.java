package com.newland.mtype.module.common.pin;

/**
 * 私钥下载结果
 */
public enum LoadPriKResultCode {
	SUCCESS, FAILED
}
