package com.newland.mtype.module.common.rfcard;

/**
 * 非接卡上电或寻卡的结果
 */
public class RFResult {
	private final RFCardType cardType;
	private final byte[] serialNo;
	private final byte[] atqa;

	/**
	 * @param cardType 卡类型
	 * @param serialNo 卡序列号
	 * @param atqa 卡的应答（ATQA）
	 */
	public RFResult(RFCardType cardType, byte[] serialNo, byte[] atqa) {
		this.cardType = cardType;
		this.serialNo = serialNo;
		this.atqa = atqa;
	}

	/** 卡类型 */
	public RFCardType getCardType() {
		return cardType;
	}

	/** 卡序列号 */
	public byte[] getSerialNo() {
		return serialNo;
	}

	/** 卡的应答（ATQA） */
	public byte[] getAtqa() {
		return atqa;
	}
}
