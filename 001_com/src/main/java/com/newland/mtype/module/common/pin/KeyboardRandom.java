package com.newland.mtype.module.common.pin;

/**
 * 随机键盘参数：屏幕上15个按键的矩形坐标
 */
public class KeyboardRandom {
	private final byte[] coordinates;

	/**
	 * @param coordinates 15个按键各 (左, 上, 右, 下) 4个坐标，每个坐标2字节高位在前，共120字节
	 */
	public KeyboardRandom(byte[] coordinates) {
		this.coordinates = coordinates;
	}

	public byte[] getCoordinates() {
		return coordinates;
	}
}
