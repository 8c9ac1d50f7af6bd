package com.newland.device;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 到安全模块的字节链路
 */
public interface SecurityChannel {
	/**
	 * @return 0 正常，-1 设备异常，-2 安全攻击
	 */
	int connect(Context context) throws IOException;

	void close();

	void write(byte[] data) throws IOException;

	int read(byte[] buffer) throws IOException, TimeoutException;

	int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit) throws IOException, TimeoutException;

	void clearBuffer() throws IOException;
}
