package com.newland.me.protocol.codec;

import com.newland.mtypex.codec.FieldCodec;

import java.nio.charset.Charset;

/**
 * ASCII字符串
 */
public class StringCodec implements FieldCodec {
	private static final Charset ASCII = Charset.forName("US-ASCII");

	public byte[] encode(Object value) {
		return ((String) value).getBytes(ASCII);
	}

	public Object decode(byte[] data, int start, int length) {
		return new String(data, start, length, ASCII);
	}
}
