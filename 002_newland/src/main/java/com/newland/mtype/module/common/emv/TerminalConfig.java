package com.newland.mtype.module.common.emv;

/**
 * 终端参数：终端EMV参数TLV（如9F1A、5F2A、9F33、9F35），原样下发到读卡器
 */
public class TerminalConfig extends AbstractEmvPackage {

	/**
	 * @param tlv 参数TLV
	 */
	public TerminalConfig(byte[] tlv) {
		unpack(tlv);
	}
}
