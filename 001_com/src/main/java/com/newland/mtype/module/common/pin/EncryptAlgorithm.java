package com.newland.mtype.module.common.pin;

/**
 * 数据加解密算法：分组模式与算法种类
 */
public class EncryptAlgorithm {

	/**
	 * 分组模式
	 */
	public enum KeyMode {
		CBC, ECB
	}

	/**
	 * 算法种类
	 */
	public enum Algorithm {
		/** 标准算法 */
		STANDARD,
		/** 汉信算法 */
		HANYIN,
		/** 双层离散算法 */
		DOUBLE_DISPERSE,
		/** UMS算法 */
		UMS
	}

	private final KeyMode keyMode;
	private final Algorithm algorithm;

	public EncryptAlgorithm(KeyMode keyMode, Algorithm algorithm) {
		this.keyMode = keyMode;
		this.algorithm = algorithm;
	}

	public KeyMode getKeyMode() {
		return keyMode;
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}
}
