package com.newland.mtype.module.common.pin;

/**
 * 终端中的公钥：模与指数
 */
public class PublicKey {
	private final byte[] modulus;
	private final byte[] exponent;

	public PublicKey(byte[] modulus, byte[] exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public byte[] getExponent() {
		return exponent;
	}
}
