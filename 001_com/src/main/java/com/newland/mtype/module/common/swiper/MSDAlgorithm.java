package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.KeyManageType;

/**
 * 磁道数据加密算法：密钥管理方式、算法号及算法选项
 */
public class MSDAlgorithm {
	private final KeyManageType keyManageType;
	private final int algorithmNo;
	private final int option;

	/**
	 * @param keyManageType 密钥管理方式
	 * @param algorithmNo 算法号
	 * @param option 算法选项
	 */
	public MSDAlgorithm(KeyManageType keyManageType, int algorithmNo, int option) {
		this.keyManageType = keyManageType;
		this.algorithmNo = algorithmNo;
		this.option = option;
	}

	/** 密钥管理方式 */
	public KeyManageType getKeyManageType() {
		return keyManageType;
	}

	/** 算法号 */
	public int getAlgorithmNo() {
		return algorithmNo;
	}

	/** 算法选项 */
	public int getOption() {
		return option;
	}
}
