package com.newland.mtype.module.common.pin;

/**
 * 密钥下载的应答码及其说明
 */
public enum LoadKeyResult {
	SUCCESS("00", "成功"),
	INDEX_ERROR("01", "密钥索引错误"),
	CHECK_VALUE_ERROR("02", "校验值错误"),
	MAIN_KEY_MISSING("03", "主密钥不存在"),
	LENGTH_ERROR("04", "密钥长度错误");

	private final String answerCode;
	private final String description;

	LoadKeyResult(String answerCode, String description) {
		this.answerCode = answerCode;
		this.description = description;
	}

	/** 应答码的说明；未知的应答码为"未知错误" */
	public static String getDescription(String answerCode) {
		for (LoadKeyResult result : values()) {
			if (result.answerCode.equals(answerCode)) {
				return result.description;
			}
		}
		return "未知错误";
	}
}
