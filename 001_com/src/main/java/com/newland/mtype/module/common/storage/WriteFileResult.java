package com.newland.mtype.module.common.storage;

/**
 * 写文件结果
 */
public class WriteFileResult {
	/** 写文件结果码 */
	public enum WriteFileResultCode {
		/** 成功，应答码"00" */
		CMD_SUCCESS,
		/** 写失败，其他应答码 */
		CMD_WRITE_FAILED;

		public static WriteFileResultCode fromAnswerCode(String answerCode) {
			return "00".equals(answerCode) ? CMD_SUCCESS : CMD_WRITE_FAILED;
		}
	}

	private final WriteFileResultCode resultCode;

	public WriteFileResult(WriteFileResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public WriteFileResultCode getResultCode() {
		return resultCode;
	}
}
