package com.newland.mtype.module.common.swiper;

/**
 * 刷卡结果类型
 */
public enum SwipResultType {
	/** 刷卡成功 */
	SUCCESS,
	/** 刷卡失败 */
	SWIP_FAILED
}
