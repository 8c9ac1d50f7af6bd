package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 非接卡上电，应答卡类型、序列号与ATQA
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x01}, response = PowerOn.PowerOnResponse.class)
public class PowerOn extends AbstractCommand<PowerOn.PowerOnResponse> {
	@CommandField(description = "卡类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFCardTypeCodec.class)
	private RFCardType cardType;

	@CommandField(description = "超时时间(秒)", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int timeout;

	/** 卡槽，为null时不发送 */
	@CommandField(description = "卡槽", index = 2, maxLength = 16, codec = StringCodec.class)
	private String cardSlot;

	public PowerOn(RFCardType cardType, int timeout, String cardSlot) {
		this.cardType = cardType;
		this.timeout = timeout;
		this.cardSlot = cardSlot;
	}

	/**
	 * 上电或寻卡的应答
	 */
	@ResponseDefinition
	public static class PowerOnResponse extends RFCardResponse {
		@CommandField(description = "卡类型", index = 1, maxLength = 1, fixedLength = 1, codec = RFCardTypeCodec.class)
		private RFCardType cardType;

		@CommandField(description = "卡序列号", index = 2, maxLength = 16, codec = BytesCodec.class)
		private byte[] serialNo;

		@CommandField(description = "ATQA", index = 3, maxLength = 16, codec = BytesCodec.class)
		private byte[] atqa;

		public RFCardType getCardType() {
			return cardType;
		}

		public byte[] getSerialNo() {
			return serialNo;
		}

		public byte[] getAtqa() {
			return atqa;
		}
	}
}
