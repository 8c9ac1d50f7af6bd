package com.newland.controller;

/**
 * 回调接口
 *
 */
public interface SwipCallback {
	
	/**
	 * Receives the swipe return code.
	 */
	public void SwipResultFunction(int ret);
	
	/**
	 * Receives the EMV outcome: card data fields plus raw TLV bytes.
	 */
	public void emvTransFunction(int result, int transResult, String cardNo, String track2, String track3,
            String cardSerialNo, String expdate, byte[] tlvData, String pan);
}
