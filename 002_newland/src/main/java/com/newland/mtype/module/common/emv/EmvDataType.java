package com.newland.mtype.module.common.emv;

/**
 * 上一笔交易可取的数据类型，指令中以代码表示
 */
public enum EmvDataType {
	/** IC卡数据（55域TLV） */
	ICC_DATA(0x01),
	/** 二磁道等效数据 */
	TRACK2(0x02),
	/** 主账号 */
	PAN(0x03);

	private final int code;

	EmvDataType(int code) {
		this.code = code;
	}

	/** 指令中的类型代码 */
	public int getCode() {
		return code;
	}
}
