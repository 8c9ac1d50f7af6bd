package com.newland.mtype.module.common.swiper;

/**
 * 磁道读取参数：要读的磁道
 */
public enum SwiperReadModel {
	/** 一磁道 */
	READ_FIRST_TRACK,
	/** 二磁道 */
	READ_SECOND_TRACK,
	/** 三磁道 */
	READ_THIRD_TRACK
}
