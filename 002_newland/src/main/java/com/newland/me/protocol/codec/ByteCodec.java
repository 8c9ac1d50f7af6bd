package com.newland.me.protocol.codec;

import com.newland.mtypex.codec.FieldCodec;

/**
 * 单字节
 */
public class ByteCodec implements FieldCodec {
	public byte[] encode(Object value) {
		return new byte[] {(Byte) value};
	}

	public Object decode(byte[] data, int start, int length) {
		return data[start];
	}
}
