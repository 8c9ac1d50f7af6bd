package com.newland.me.command.rfcard;

import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.codec.FieldCodec;

/**
 * 非接卡类型，1字节：A卡0x01，B卡0x02，M1卡0x03
 */
public class RFCardTypeCodec implements FieldCodec {
	private static final RFCardType[] TYPES = {RFCardType.ACARD, RFCardType.BCARD, RFCardType.M1CARD};
	private static final byte[] CODES = {0x01, 0x02, 0x03};

	public byte[] encode(Object value) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == value) {
				return new byte[] {CODES[i]};
			}
		}
		throw new IllegalArgumentException("unsupported card type: " + value);
	}

	public Object decode(byte[] data, int start, int length) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == data[start]) {
				return TYPES[i];
			}
		}
		throw new IllegalArgumentException("unknown card type: " + data[start]);
	}
}
