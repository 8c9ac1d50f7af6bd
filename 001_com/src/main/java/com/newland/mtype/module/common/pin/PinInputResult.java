package com.newland.mtype.module.common.pin;

/**
 * 无键盘PIN加密的结果
 */
public class PinInputResult {
	private final byte[] pinBlock;
	private final byte[] ksn;

	/**
	 * @param pinBlock 加密后的PIN块
	 * @param ksn DUKPT方式下的KSN，其它方式可为null
	 */
	public PinInputResult(byte[] pinBlock, byte[] ksn) {
		this.pinBlock = pinBlock;
		this.ksn = ksn;
	}

	public byte[] getPinBlock() {
		return pinBlock;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
