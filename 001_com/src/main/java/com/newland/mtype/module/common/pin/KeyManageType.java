package com.newland.mtype.module.common.pin;

/**
 * 密钥管理方式。{@link PinManageType} 是同一类型的另一名称，两者常量的指令码相同。
 */
public class KeyManageType {
	/** 主密钥/工作密钥 */
	public static final KeyManageType MKSK = new KeyManageType("MKSK", 0x01);
	/** DUKPT */
	public static final KeyManageType DUKPT = new KeyManageType("DUKPT", 0x02);
	/** 固定密钥 */
	public static final KeyManageType FIXED = new KeyManageType("FIXED", 0x03);

	private final String name;
	private final int code;

	protected KeyManageType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/** 指令中的类型字节 */
	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
