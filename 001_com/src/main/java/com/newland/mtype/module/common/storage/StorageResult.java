package com.newland.mtype.module.common.storage;

/**
 * 记录操作结果，由应答码得到
 */
public enum StorageResult {
	/** 成功，应答码"00" */
	SUCCESS,
	/** 失败，其他应答码 */
	FAILED;

	public static StorageResult fromAnswerCode(String answerCode) {
		return "00".equals(answerCode) ? SUCCESS : FAILED;
	}
}
