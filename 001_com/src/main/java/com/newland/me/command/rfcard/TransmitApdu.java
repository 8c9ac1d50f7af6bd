package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 与非接卡交互一条APDU，应答为卡的应答（含状态字）
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x04}, response = TransmitApdu.TransmitResponse.class)
public class TransmitApdu extends AbstractCommand<TransmitApdu.TransmitResponse> {
	@CommandField(description = "APDU", index = 0, maxLength = 300, codec = BytesCodec.class)
	private byte[] apdu;

	public TransmitApdu(byte[] apdu) {
		this.apdu = apdu;
	}

	/**
	 * APDU应答
	 */
	@ResponseDefinition
	public static class TransmitResponse extends RFCardResponse {
		@CommandField(description = "卡应答", index = 1, maxLength = 300, codec = BytesCodec.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
