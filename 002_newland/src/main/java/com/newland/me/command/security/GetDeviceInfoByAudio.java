package com.newland.me.command.security;

import com.newland.me.protocol.command.DeviceInfoResponse;

/**
 * 经音频口读设备信息，同 {@link DeviceInfoResponse}
 */
public class GetDeviceInfoByAudio extends DeviceInfoResponse {
	public GetDeviceInfoByAudio(byte[] payload) {
		super(payload);
	}
}
