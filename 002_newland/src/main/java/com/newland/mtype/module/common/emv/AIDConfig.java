package com.newland.mtype.module.common.emv;

/**
 * AID参数：一个应用的EMV参数TLV（含9F06 AID），原样下发到读卡器，查询时由读卡器返回
 */
public class AIDConfig extends AbstractEmvPackage {

	/**
	 * @param tlv 参数TLV
	 */
	public AIDConfig(byte[] tlv) {
		unpack(tlv);
	}
}
