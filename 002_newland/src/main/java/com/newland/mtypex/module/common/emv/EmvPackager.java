package com.newland.mtypex.module.common.emv;

import java.util.HashMap;
import java.util.Map;

/**
 * EMV标签打包器：标签号到标签定义的映射
 */
public class EmvPackager {
	private final Map<Integer, Object> supportTags = new HashMap<Integer, Object>();

	public Map<Integer, Object> getSupportTagMapping() {
		return supportTags;
	}
}
