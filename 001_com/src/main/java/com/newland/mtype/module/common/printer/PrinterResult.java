package com.newland.mtype.module.common.printer;

/**
 * 打印结果，由打印应答的应答码得到
 */
public enum PrinterResult {
	/** 打印成功，应答码"00" */
	SUCCESS("00"),
	/** 缺纸，应答码"01" */
	OUTOF_PAPER("01"),
	/** 温度过高，应答码"02" */
	HEAT_LIMITED("02"),
	/** 打印机忙，应答码"03" */
	BUSY("03"),
	/** 其他失败 */
	FAILED(null);

	private final String answerCode;

	PrinterResult(String answerCode) {
		this.answerCode = answerCode;
	}

	/**
	 * 由应答码得到打印结果，未列出的应答码为 {@link #FAILED}
	 */
	public static PrinterResult fromAnswerCode(String answerCode) {
		for (PrinterResult result : values()) {
			if (result.answerCode != null && result.answerCode.equals(answerCode)) {
				return result;
			}
		}
		return FAILED;
	}
}
