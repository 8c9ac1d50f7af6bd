package com.newland.mtype.module.common.rfcard;

/**
 * 非接卡类型
 */
public enum RFCardType {
	/** A类CPU卡 */
	ACARD,
	/** B类CPU卡 */
	BCARD,
	/** M1卡 */
	M1CARD
}
