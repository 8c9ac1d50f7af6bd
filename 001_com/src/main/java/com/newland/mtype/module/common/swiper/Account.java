package com.newland.mtype.module.common.swiper;

/**
 * 刷卡得到的账户：卡号及其在终端上的账户标识
 */
public class Account {
	private final String acctNo;
	private final String acctHashId;

	/**
	 * @param acctNo 卡号
	 * @param acctHashId 账户标识，终端据此取卡号（如联机密码输入）
	 */
	public Account(String acctNo, String acctHashId) {
		this.acctNo = acctNo;
		this.acctHashId = acctHashId;
	}

	/** 卡号 */
	public String getAcctNo() {
		return acctNo;
	}

	/** 账户标识 */
	public String getAcctHashId() {
		return acctHashId;
	}
}
