package com.newland.mtype.module.common.emv;

/**
 * CA公钥：公钥参数TLV（9F22索引、DF02模、DF04指数、DF03校验值等），原样下发到读卡器，查询时由读卡器返回
 */
public class CAPublicKey extends AbstractEmvPackage {

	/**
	 * @param tlv 参数TLV
	 */
	public CAPublicKey(byte[] tlv) {
		unpack(tlv);
	}
}
