package com.newland.mtype.module.common.pin;

/**
 * 公钥下载结果
 */
public enum LoadPKResultCode {
	SUCCESS, FAILED
}
