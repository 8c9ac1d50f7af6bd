package com.newland.device;

/**
 * 发往K21的一帧
 */
public interface Request {
	byte[] toBytes();
}
