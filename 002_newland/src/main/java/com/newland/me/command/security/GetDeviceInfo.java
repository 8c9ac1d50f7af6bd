package com.newland.me.command.security;

import com.newland.me.protocol.command.DeviceInfoResponse;

/**
 * 读设备信息，同 {@link DeviceInfoResponse}，预留字节为0
 */
public class GetDeviceInfo extends DeviceInfoResponse {
	public GetDeviceInfo() {
		super(new byte[] {0x00});
	}
}
