package com.newland.mtype.module.common.pin;

/**
 * DUKPT密钥下载结果
 */
public enum LoadDukptResultCode {
	SUCCESS, FAILED
}
