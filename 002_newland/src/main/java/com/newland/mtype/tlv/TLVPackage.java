package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV数据包：标签1到3字节，长度为短格式或81/82长格式
 */
public class TLVPackage {
	private final Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

	public void append(int tag, byte[] value) {
		values.put(tag, value);
	}

	public boolean hasTag(int tag) {
		return values.containsKey(tag);
	}

	public byte[] getValue(int tag) {
		return values.get(tag);
	}

	public String getString(int tag) {
		byte[] value = values.get(tag);
		return value == null ? null : new String(value, Charset.forName("GBK"));
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
			int tag = e.getKey();
			for (int shift = 16; shift >= 0; shift -= 8) {
				if ((tag >> shift) != 0 || shift == 0) {
					out.write(tag >> shift);
				}
			}
			int len = e.getValue().length;
			if (len > 0xFF) {
				out.write(0x82);
				out.write(len >> 8);
			} else if (len > 0x7F) {
				out.write(0x81);
			}
			out.write(len);
			out.write(e.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	public static TLVPackage unpack(byte[] data) {
		TLVPackage tlv = new TLVPackage();
		int pos = 0;
		while (pos < data.length) {
			int tag = data[pos] & 0xFF;
			if ((data[pos++] & 0x1F) == 0x1F) {
				do {
					tag = tag << 8 | (data[pos] & 0xFF);
				} while ((data[pos++] & 0x80) != 0);
			}
			int len = data[pos++] & 0xFF;
			if (len > 0x80) {
				int count = len & 0x7F;
				len = 0;
				while (count-- > 0) {
					len = len << 8 | (data[pos++] & 0xFF);
				}
			}
			byte[] value = new byte[len];
			System.arraycopy(data, pos, value, 0, len);
			tlv.append(tag, value);
			pos += len;
		}
		return tlv;
	}
}
