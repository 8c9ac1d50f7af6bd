package com.newland.me.protocol.codec;

import com.newland.mtypex.codec.FieldCodec;

/**
 * 字节数组，原样
 */
public class BytesCodec implements FieldCodec {
	public byte[] encode(Object value) {
		return (byte[]) value;
	}

	public Object decode(byte[] data, int start, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, start, out, 0, length);
		return out;
	}
}
