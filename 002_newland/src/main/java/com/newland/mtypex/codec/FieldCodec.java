package com.newland.mtypex.codec;

/**
 * 字段编解码
 */
public interface FieldCodec {
	byte[] encode(Object value) throws Exception;

	Object decode(byte[] data, int start, int length) throws Exception;
}
