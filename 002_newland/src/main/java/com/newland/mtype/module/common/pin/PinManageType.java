package com.newland.mtype.module.common.pin;

/**
 * PIN密钥管理方式，同 {@link KeyManageType}
 */
public class PinManageType extends KeyManageType {
	/** 主密钥/工作密钥 */
	public static final PinManageType MKSK = new PinManageType("MKSK", KeyManageType.MKSK.getCode());
	/** DUKPT */
	public static final PinManageType DUKPT = new PinManageType("DUKPT", KeyManageType.DUKPT.getCode());
	/** 固定密钥 */
	public static final PinManageType FIXED = new PinManageType("FIXED", KeyManageType.FIXED.getCode());

	private PinManageType(String name, int code) {
		super(name, code);
	}
}
