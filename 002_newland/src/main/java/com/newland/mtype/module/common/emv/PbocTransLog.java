package com.newland.mtype.module.common.emv;

import com.newland.mtype.common.Const;
import com.newland.mtype.util.ISOUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * PBOC交易日志的一条记录。记录按日志格式定长排列（共43字节）：9A交易日期3、9F21交易时间3、9F02授权金额6、
 * 9F03其它金额6、9F1A国家代码2、5F2A货币代码2、9F4E商户名称20、9C交易类型1。
 */
public class PbocTransLog {
	private final byte[] record;

	/**
	 * @param record 记录数据
	 * @param len 记录长度
	 */
	public PbocTransLog(byte[] record, int len) {
		this.record = new byte[len];
		System.arraycopy(record, 0, this.record, 0, len);
	}

	/** 交易日期YYMMDD */
	public String getTransDate() {
		return bcd(0, 3);
	}

	/** 交易时间HHMMSS */
	public String getTransTime() {
		return bcd(3, 3);
	}

	/** 授权金额，元 */
	public BigDecimal getAmount() {
		return new BigDecimal(new BigInteger(bcd(6, 6))).movePointLeft(2);
	}

	/** 其它金额，元 */
	public BigDecimal getOtherAmount() {
		return new BigDecimal(new BigInteger(bcd(12, 6))).movePointLeft(2);
	}

	public String getCountryCode() {
		return bcd(18, 2);
	}

	public String getCurrencyCode() {
		return bcd(20, 2);
	}

	public String getMerchantName() {
		try {
			return new String(record, 22, 20, Const.DEFAULT_CHARSET).trim();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 交易类型（9C） */
	public String getTransType() {
		return bcd(42, 1);
	}

	private String bcd(int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(record, offset, part, 0, length);
		return ISOUtils.hexString(part);
	}
}
