package com.newland.mtype.module.common.emv;

/**
 * EMV交易信息：读卡器返回的执行结果、卡片数据和IC卡数据（55域），其余标签用 {@link #getExternal(int)} 取值，
 * 如0xDF77为PBOC交易日志
 */
public class EmvTransInfo extends EmvCardInfo {
	/** 执行结果，见EmvTransactionBase.RESULT_* */
	@EmvTagDefined(tag = 0xDF75)
	private Integer executeRslt;
	// 以下标签随交易请求读卡器返回，按标签取值
	@EmvTagDefined(tag = 0x57)
	private byte[] track2EquivalentData;
	@EmvTagDefined(tag = 0x4F)
	private byte[] applicationId;
	@EmvTagDefined(tag = 0x50)
	private byte[] applicationLabel;
	@EmvTagDefined(tag = 0x82)
	private byte[] applicationInterchangeProfile;
	@EmvTagDefined(tag = 0x84)
	private byte[] dedicatedFileName;
	@EmvTagDefined(tag = 0x95)
	private byte[] terminalVerificationResults;
	@EmvTagDefined(tag = 0x9A)
	private byte[] transactionDate;
	@EmvTagDefined(tag = 0x9C)
	private byte[] transactionType;
	@EmvTagDefined(tag = 0x5F2A)
	private byte[] transactionCurrencyCode;
	@EmvTagDefined(tag = 0x9F02)
	private byte[] amountAuthorised;
	@EmvTagDefined(tag = 0x9F03)
	private byte[] amountOther;
	@EmvTagDefined(tag = 0x9F09)
	private byte[] applicationVersionNumber;
	@EmvTagDefined(tag = 0x9F10)
	private byte[] issuerApplicationData;
	@EmvTagDefined(tag = 0x9F1A)
	private byte[] terminalCountryCode;
	@EmvTagDefined(tag = 0x9F26)
	private byte[] applicationCryptogram;
	@EmvTagDefined(tag = 0x9F27)
	private byte[] cryptogramInformationData;
	@EmvTagDefined(tag = 0x9F33)
	private byte[] terminalCapabilities;
	@EmvTagDefined(tag = 0x9F34)
	private byte[] cvmResults;
	@EmvTagDefined(tag = 0x9F35)
	private byte[] terminalType;
	@EmvTagDefined(tag = 0x9F36)
	private byte[] applicationTransactionCounter;
	@EmvTagDefined(tag = 0x9F37)
	private byte[] unpredictableNumber;
	@EmvTagDefined(tag = 0x9F41)
	private byte[] transactionSequenceCounter;
	@EmvTagDefined(tag = 0x9F63)
	private byte[] cardProductIdentification;
	@EmvTagDefined(tag = 0xDF31)
	private byte[] issuerScriptResults;
	/** 请求应用选择（执行结果240）时卡上可选的应用，依次为各应用的4F标签（AID） */
	@EmvTagDefined(tag = 0xDF7D)
	private byte[] candidateAids;

	public EmvTransInfo() {
	}

	/**
	 * 执行结果，读卡器未返回时为null
	 */
	public Integer getExecuteRslt() {
		return executeRslt;
	}
}
