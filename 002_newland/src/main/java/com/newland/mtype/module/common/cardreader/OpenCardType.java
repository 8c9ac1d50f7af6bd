package com.newland.mtype.module.common.cardreader;

/**
 * 读卡时打开的读卡方式
 */
public enum OpenCardType {
	/** 刷磁条卡 */
	SWIPER,
	/** 插IC卡 */
	ICCARD,
	/** 挥非接卡 */
	RFCARD
}
