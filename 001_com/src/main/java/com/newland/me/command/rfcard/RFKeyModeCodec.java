package com.newland.me.command.rfcard;

import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.codec.FieldCodec;

/**
 * M1卡密钥类型，1字节：A密钥0x60，B密钥0x61
 */
public class RFKeyModeCodec implements FieldCodec {
	public byte[] encode(Object value) {
		return new byte[] {value == RFKeyMode.KEY_B ? (byte) 0x61 : (byte) 0x60};
	}

	public Object decode(byte[] data, int start, int length) {
		return data[start] == 0x61 ? RFKeyMode.KEY_B : RFKeyMode.KEY_A;
	}
}
