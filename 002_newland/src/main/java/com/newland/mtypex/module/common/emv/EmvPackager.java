package com.newland.mtypex.module.common.emv;

import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTagRef.Format;

import java.util.HashMap;
import java.util.Map;

/**
 * EMV标签打包器：标签号到标签定义的映射，登记EMV数据包中非二进制或定长的标签
 */
public class EmvPackager {
	private final Map<Integer, EmvTagRef> supportTags = new HashMap<Integer, EmvTagRef>();

	public EmvPackager() {
		// 卡片与交易数据
		add(0x5A, Format.COMPRESSED_NUMERIC, 0);
		add(0x5F24, Format.NUMERIC, 3);
		add(0x5F34, Format.NUMERIC, 1);
		add(0x9F1E, Format.TEXT, 8);
		add(0x9F02, Format.NUMERIC, 6);
		add(0x9F03, Format.NUMERIC, 6);
		add(0x9F5D, Format.NUMERIC, 6);
		add(0x9F79, Format.NUMERIC, 6);
		add(0x9C, Format.NUMERIC, 1);
		// 终端与读卡器之间的私有标签
		add(0xDF1A, Format.BINARY, 1);
		add(0xDF70, Format.BINARY, 1);
		add(0xDF71, Format.BINARY, 1);
		add(0xDF72, Format.BINARY, 1);
		add(0xDF73, Format.BINARY, 1);
		add(0xDF75, Format.BINARY, 1);
		add(0xDF76, Format.BINARY, 1);
		add(0xDF79, Format.BINARY, 1);
		add(0xDF7C, Format.BINARY, 1);
	}

	private void add(int tag, Format format, int length) {
		supportTags.put(tag, new EmvTagRef(tag, format, length));
	}

	public Map<Integer, EmvTagRef> getSupportTagMapping() {
		return supportTags;
	}
}
