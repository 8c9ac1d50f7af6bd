package com.newland.device;

/**
 * 收到中间应答（"08"）时回调
 */
public interface ResponseCallback {
	void onResponse(Response response);
}
