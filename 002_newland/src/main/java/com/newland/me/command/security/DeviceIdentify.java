package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 设备认证：终端按认证算法处理服务端随机数，应答认证数据及附加数据。
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x03}, response = DeviceIdentify.DeviceIdentifyResponse.class)
public class DeviceIdentify extends AbstractCommand<DeviceIdentify.DeviceIdentifyResponse> {
	@CommandField(description = "认证算法", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int model;
	@CommandField(description = "服务端随机数", index = 1, maxLength = 64, codec = BytesCodec.class)
	private byte[] serverRandom;

	public DeviceIdentify(CertifiedModel model, byte[] serverRandom) {
		this.model = model.getCode();
		this.serverRandom = serverRandom == null ? new byte[0] : serverRandom;
	}

	@ResponseDefinition
	public static class DeviceIdentifyResponse extends AnswerCodeResponse {
		@CommandField(description = "认证数据", index = 1, maxLength = 512, codec = BytesCodec.class)
		private byte[] identifyData;
		@CommandField(description = "附加数据", index = 2, maxLength = 512, codec = BytesCodec.class)
		private byte[] extraData;

		public byte[] getIdentifyData() {
			return identifyData;
		}

		public byte[] getExtraData() {
			return extraData;
		}
	}
}
