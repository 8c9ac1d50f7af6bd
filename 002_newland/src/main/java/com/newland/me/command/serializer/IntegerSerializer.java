package com.newland.me.command.serializer;

import com.newland.me.protocol.codec.IntegerCodec;

/**
 * 单字节整数，同 {@link IntegerCodec#pack(int)}
 */
public class IntegerSerializer extends IntegerCodec {
	public byte[] serialize(int value) {
		return pack(value);
	}
}
