package com.newland.mtype.module.common.emv;

/**
 * PBOC传输加密配置：加密方式、会话数据，以及明文返回的标签（十六进制串，如"9F029F03"）
 */
public class PBOCEncryConfig {
	private final int encryptMode;
	private final byte[] sessionData;
	private final String plainTag;

	/**
	 * @param encryptMode 加密方式
	 * @param sessionData 会话数据（如会话密钥密文）
	 * @param plainTag 明文返回的标签，十六进制串
	 */
	public PBOCEncryConfig(int encryptMode, byte[] sessionData, String plainTag) {
		this.encryptMode = encryptMode;
		this.sessionData = sessionData;
		this.plainTag = plainTag;
	}

	public int getEncryptMode() {
		return encryptMode;
	}

	public byte[] getSessionData() {
		return sessionData;
	}

	public String getPlainTag() {
		return plainTag;
	}
}
