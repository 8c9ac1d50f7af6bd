/*
 * Callback for card reads: a single result code, or one EMV step's status and card data.
 */
package com.newland.controller;

/**
 * 回调接口
 *
 */
public interface SwipCallback {
	
	public void SwipResultFunction(int ret);
	
	public void emvTransFunction(int step, int status, String track2, String encPin, String randomNum,
            String cardNo, String cardSerialNo, byte[] tlvData, String expdate);
}
