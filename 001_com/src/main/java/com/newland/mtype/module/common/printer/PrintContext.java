package com.newland.mtype.module.common.printer;

/**
 * 打印上下文。目前只有默认上下文，它不占报文字段
 */
public final class PrintContext {
	private static final PrintContext DEFAULT = new PrintContext();

	private PrintContext() {
	}

	/** 默认打印上下文 */
	public static PrintContext defaultContext() {
		return DEFAULT;
	}
}
