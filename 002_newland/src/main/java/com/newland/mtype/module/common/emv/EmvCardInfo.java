package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

/**
 * 卡片账户信息：卡号、IFD序列号、卡序列号、有效期与卡内余额
 */
public class EmvCardInfo extends AbstractEmvPackage {
	/** 主账号 */
	@EmvTagDefined(tag = 0x5A)
	private String cardNo;
	/** 接口设备序列号 */
	@EmvTagDefined(tag = 0x9F1E)
	private String interface_device_serial_number;
	/** 卡序列号 */
	@EmvTagDefined(tag = 0x5F34)
	private String cardSequenceNumber;
	/** 有效期YYMMDD */
	@EmvTagDefined(tag = 0x5F24)
	private String cardExpirationDate;
	/** 非接脱机可用余额 */
	@EmvTagDefined(tag = 0x9F5D)
	private BigDecimal qpbocCardFunds;
	/** 电子现金余额 */
	@EmvTagDefined(tag = 0x9F79)
	private BigDecimal pbocCardFunds;

	protected EmvCardInfo() {
	}

	public EmvCardInfo(String cardNo, String interface_device_serial_number, String cardSequenceNumber,
			String cardExpirationDate) {
		this(cardNo, interface_device_serial_number, cardSequenceNumber, cardExpirationDate, null, null);
	}

	public EmvCardInfo(String cardNo, String interface_device_serial_number, String cardSequenceNumber,
			String cardExpirationDate, BigDecimal qpbocCardFunds, BigDecimal pbocCardFunds) {
		this.cardNo = cardNo;
		this.interface_device_serial_number = interface_device_serial_number;
		this.cardSequenceNumber = cardSequenceNumber;
		this.cardExpirationDate = cardExpirationDate;
		this.qpbocCardFunds = qpbocCardFunds;
		this.pbocCardFunds = pbocCardFunds;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getInterface_device_serial_number() {
		return interface_device_serial_number;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public BigDecimal getQpbocCardFunds() {
		return qpbocCardFunds;
	}

	public BigDecimal getPbocCardFunds() {
		return pbocCardFunds;
	}
}
