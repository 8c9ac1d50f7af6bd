package com.newland.mtype.module.common.emv;

import com.newland.mtype.common.Const;
import com.newland.mtype.util.ISOUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * EMV标签定义：数据格式与长度，按格式编解码标签值
 */
public class EmvTagRef {
	/** 标签值的数据格式 */
	public enum Format {
		/** b：二进制，数值高位在前 */
		BINARY,
		/** n：BCD数字，左补0 */
		NUMERIC,
		/** cn：压缩数字，右补F */
		COMPRESSED_NUMERIC,
		/** an/ans：文本 */
		TEXT
	}

	private final int tag;
	private final Format format;
	/** 定长字节数，0为变长 */
	private final int length;

	public EmvTagRef(int tag, Format format, int length) {
		this.tag = tag;
		this.format = format;
		this.length = length;
	}

	/**
	 * 按格式编码一个字段值：byte[]原样，Boolean为1字节，数字和文本按格式。金额（BigDecimal）以分为单位。
	 */
	public byte[] encode(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof Boolean) {
			return new byte[] {(byte) (((Boolean) value) ? 1 : 0)};
		}
		String text = value instanceof BigDecimal ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP)
				.movePointRight(2).toBigInteger().toString() : value.toString();
		switch (format) {
		case NUMERIC:
			return ISOUtils.str2bcd(ISOUtils.padleft(text, length * 2, '0'), true);
		case COMPRESSED_NUMERIC:
			StringBuilder digits = new StringBuilder(text);
			while (digits.length() % 2 != 0 || digits.length() < length * 2) {
				digits.append('F');
			}
			return ISOUtils.hex2byte(digits.toString());
		case TEXT:
			try {
				return text.getBytes(Const.DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		default:
			if (value instanceof Number) {
				long number = ((Number) value).longValue();
				int size = length > 0 ? length : 1;
				while (length == 0 && size < 8 && (number >>> (8 * size)) != 0) {
					size++;
				}
				byte[] out = new byte[size];
				for (int i = 0; i < size; i++) {
					out[size - 1 - i] = (byte) (number >>> (8 * i));
				}
				return out;
			}
			return ISOUtils.hex2byte(text);
		}
	}

	/**
	 * 按格式把标签值解码为字段类型：byte[]、String、Integer、Long、Byte、Boolean或BigDecimal（金额，单位元）
	 */
	public Object decode(byte[] value, Class<?> type) {
		if (type == byte[].class) {
			return value;
		}
		if (type == Boolean.class || type == boolean.class) {
			return value.length > 0 && value[0] != 0;
		}
		if (type == Byte.class || type == byte.class) {
			return value.length > 0 ? value[0] : (byte) 0;
		}
		if (format == Format.BINARY && (type == Integer.class || type == int.class || type == Long.class
				|| type == long.class)) {
			long number = 0;
			for (byte b : value) {
				number = number << 8 | (b & 0xFF);
			}
			return type == Long.class || type == long.class ? (Object) number : (Object) (int) number;
		}
		String text;
		if (format == Format.TEXT) {
			try {
				text = new String(value, Const.DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		} else {
			text = ISOUtils.hexString(value);
			if (format == Format.COMPRESSED_NUMERIC) {
				int end = text.indexOf('F');
				text = end < 0 ? text : text.substring(0, end);
			}
		}
		if (type == String.class) {
			return text;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(text);
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(new BigInteger(text)).movePointLeft(2);
		}
		throw new IllegalArgumentException("unsupported field type " + type + " for tag " + Integer.toHexString(tag));
	}
}
