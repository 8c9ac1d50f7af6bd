package com.newland.me.command.serializer;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtypex.codec.FieldCodec;

/**
 * 密钥管理方式，1字节（{@link KeyManageType#getCode()}）
 */
public class KeyManageTypeSerializer implements FieldCodec {

	public byte[] serialize(KeyManageType type) {
		return new byte[] {(byte) type.getCode()};
	}

	public byte[] encode(Object value) {
		return serialize((KeyManageType) value);
	}

	public Object decode(byte[] data, int start, int length) {
		throw new UnsupportedOperationException("not support this method!");
	}
}
