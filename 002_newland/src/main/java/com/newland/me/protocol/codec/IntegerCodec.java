package com.newland.me.protocol.codec;

import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;

/**
 * 整数，高位在前；定长字段取低位字节
 */
public class IntegerCodec implements FieldCodec {
	public byte[] encode(Object value) {
		return ISOUtils.intToBytes(((Number) value).intValue(), true);
	}

	public Object decode(byte[] data, int start, int length) {
		int value = 0;
		for (int i = start; i < start + length; i++) {
			value = value << 8 | (data[i] & 0xFF);
		}
		return value;
	}

	/** 单字节整数 */
	public byte[] pack(int value) {
		return new byte[] {(byte) value};
	}
}
