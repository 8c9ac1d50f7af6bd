package com.newland.mtype.module.common.security;

/**
 * K21安全模块：另有按键音开关和IM81确认
 */
public interface K21SecurityModule extends SecurityModule {

	/** 关闭按键音 */
	void turnoffKeySound();

	/** 打开按键音 */
	void turnOnKeySound();

	/** IM81确认 */
	void confirmForIM81();
}
