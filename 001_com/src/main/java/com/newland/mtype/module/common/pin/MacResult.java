package com.newland.mtype.module.common.pin;

/**
 * MAC计算结果
 */
public class MacResult {
	private final byte[] mac;
	private final byte[] ksn;

	/**
	 * @param mac MAC值
	 * @param ksn DUKPT方式下的KSN，其它方式可为null
	 */
	public MacResult(byte[] mac, byte[] ksn) {
		this.mac = mac;
		this.ksn = ksn;
	}

	public byte[] getMac() {
		return mac;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
