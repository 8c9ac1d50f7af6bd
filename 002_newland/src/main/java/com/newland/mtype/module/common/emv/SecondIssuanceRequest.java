package com.newland.mtype.module.common.emv;

/**
 * 二次授权请求：联机应答的IC卡数据（55域TLV，如8A、91、71、72），原样下发到读卡器
 */
public class SecondIssuanceRequest extends AbstractEmvPackage {

	/**
	 * @param tlv 参数TLV
	 */
	public SecondIssuanceRequest(byte[] tlv) {
		unpack(tlv);
	}
}
