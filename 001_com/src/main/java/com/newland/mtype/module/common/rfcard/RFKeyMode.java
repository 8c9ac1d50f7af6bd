package com.newland.mtype.module.common.rfcard;

/**
 * M1卡认证所用的密钥
 */
public enum RFKeyMode {
	/** A密钥 */
	KEY_A,
	/** B密钥 */
	KEY_B
}
