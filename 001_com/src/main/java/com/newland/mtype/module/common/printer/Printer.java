package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 打印机模块
 */
public interface Printer extends Module {
	/** 初始化打印机 */
	void init();

	/** 读打印机状态 */
	PrinterStatus getStatus();

	/**
	 * 走纸
	 *
	 * @param throwType 走纸方式
	 * @param lines     走纸的行数
	 */
	void paperThrow(ThrowType throwType, int lines);

	/** 设置打印字库 */
	void setWordStock(WordStockType wordStockType);

	/** 设置行间距 */
	void setLineSpace(int space);

	/** 设置打印密度 */
	void setDensity(int density);

	/**
	 * 设置字体
	 *
	 * @param type      文字类别
	 * @param fontScope 作用范围
	 * @param fontType  字体大小
	 */
	void setFontType(LiteralType type, FontSettingScope fontScope, FontType fontType);

	/** 打印位图，居中 */
	void print(Bitmap bm, long timeout, TimeUnit unit);

	/**
	 * 打印位图
	 *
	 * @param desity 打印密度
	 * @param bm     位图
	 */
	void print(int desity, Bitmap bm, long timeout, TimeUnit unit);

	/** 打印一段文字（GBK） */
	PrinterResult print(String str, long timeout, TimeUnit unit);

	/** 按上下文打印已编码的内容 */
	PrinterResult print(PrintContext context, byte[] script, long timeout, TimeUnit unit);

	/** 检查打印机后打印 */
	PrinterResult checkThenPrint(PrintContext context, byte[] script, long timeout, TimeUnit unit);

	/** 打印脚本 */
	PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit);
}
