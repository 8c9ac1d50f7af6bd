package com.newland.mtype.module.common.swiper;

/**
 * 刷卡结果：结果类型、读到的磁道数据、KSN及账户信息。未读到的项为null。
 */
public class SwipResult {
	private final SwipResultType rsltType;
	private SwiperReadModel[] readModels;
	private byte[] firstTrackData;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	private byte[] ksn;
	private byte[] extInfo;
	private Account account;
	private String validDate;
	private String serviceCode;
	private String cardHolderName;

	/**
	 * 不带数据的结果
	 *
	 * @param rsltType 结果类型
	 */
	public SwipResult(SwipResultType rsltType) {
		this.rsltType = rsltType;
	}

	/**
	 * 成功的刷卡结果
	 *
	 * @param readModels 读到的磁道
	 * @param firstTrackData 一磁道数据
	 * @param secondTrackData 二磁道数据
	 * @param thirdTrackData 三磁道数据
	 * @param ksn 密钥序列号（加密随机数）
	 * @param extInfo 附加信息
	 * @param account 账户
	 * @param validDate 有效期
	 * @param serviceCode 服务代码
	 * @param cardHolderName 持卡人姓名
	 */
	public SwipResult(SwiperReadModel[] readModels, byte[] firstTrackData, byte[] secondTrackData,
			byte[] thirdTrackData, byte[] ksn, byte[] extInfo, Account account, String validDate,
			String serviceCode, String cardHolderName) {
		this.rsltType = SwipResultType.SUCCESS;
		this.readModels = readModels;
		this.firstTrackData = firstTrackData;
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
		this.ksn = ksn;
		this.extInfo = extInfo;
		this.account = account;
		this.validDate = validDate;
		this.serviceCode = serviceCode;
		this.cardHolderName = cardHolderName;
	}

	/** 结果类型 */
	public SwipResultType getRsltType() {
		return rsltType;
	}

	/** 读到的磁道 */
	public SwiperReadModel[] getReadModels() {
		return readModels;
	}

	/** 一磁道数据 */
	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	/** 二磁道数据 */
	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	/** 三磁道数据 */
	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	/** 密钥序列号 */
	public byte[] getKsn() {
		return ksn;
	}

	/** 附加信息 */
	public byte[] getExtInfo() {
		return extInfo;
	}

	/** 账户 */
	public Account getAccount() {
		return account;
	}

	/** 有效期 */
	public String getValidDate() {
		return validDate;
	}

	/** 服务代码 */
	public String getServiceCode() {
		return serviceCode;
	}

	/** 持卡人姓名 */
	public String getCardHolderName() {
		return cardHolderName;
	}
}
