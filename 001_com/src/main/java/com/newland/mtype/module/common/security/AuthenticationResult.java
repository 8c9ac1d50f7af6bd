package com.newland.mtype.module.common.security;

/**
 * 认证或密钥生成的结果
 */
public class AuthenticationResult {

	/**
	 * 结果码
	 */
	public enum ResultCode {
		SUCCESS, FAILED
	}

	private final ResultCode resultCode;
	private final byte[] data;
	private final byte[] extraData;

	public AuthenticationResult(ResultCode resultCode, byte[] data) {
		this(resultCode, data, null);
	}

	public AuthenticationResult(ResultCode resultCode, byte[] data, byte[] extraData) {
		this.resultCode = resultCode;
		this.data = data;
		this.extraData = extraData;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public byte[] getData() {
		return data;
	}

	/** 附加数据，如生成密钥对时的私钥密文；无则为null */
	public byte[] getExtraData() {
		return extraData;
	}
}
