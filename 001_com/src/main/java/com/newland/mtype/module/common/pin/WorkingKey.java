package com.newland.mtype.module.common.pin;

/**
 * 工作密钥：终端内密钥槽的索引，或随指令送入的外部密钥（此时索引随之送出）。
 */
public class WorkingKey {
	private final int index;
	private final byte[] wk;

	/**
	 * 使用终端内已装载的工作密钥
	 *
	 * @param index 工作密钥索引
	 */
	public WorkingKey(int index) {
		this.index = index;
		this.wk = null;
	}

	/**
	 * 使用外部送入的工作密钥
	 *
	 * @param index 工作密钥索引
	 * @param wk 密钥数据
	 */
	public WorkingKey(int index, byte[] wk) {
		this.index = index;
		this.wk = wk;
	}

	/** 是否使用外部送入的工作密钥 */
	public boolean isUsingOutWK() {
		return wk != null;
	}

	public int getIndex() {
		return index;
	}

	/** 外部密钥数据；使用终端内密钥时为null */
	public byte[] getWk() {
		return wk;
	}
}
