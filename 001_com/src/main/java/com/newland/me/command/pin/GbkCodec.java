package com.newland.me.command.pin;

import com.newland.mtype.common.Const;
import com.newland.mtypex.codec.FieldCodec;

/**
 * 显示文字，按 {@link Const#DEFAULT_CHARSET}（GBK）编码
 */
public class GbkCodec implements FieldCodec {
	public byte[] encode(Object value) throws Exception {
		return ((String) value).getBytes(Const.DEFAULT_CHARSET);
	}

	public Object decode(byte[] data, int start, int length) throws Exception {
		return new String(data, start, length, Const.DEFAULT_CHARSET);
	}
}
