package com.newland.device;

/**
 * 交易会话超时
 */
public interface TimeoutListener {
	void onTimeout();
}
