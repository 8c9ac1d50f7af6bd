package com.newland.mtype.module.common.storage;

/**
 * 读文件结果：结果码、读到的长度和内容
 */
public class ReadFileResult {
	/** 读文件结果码 */
	public enum ReadFileResultCode {
		/** 成功，应答码"00" */
		CMD_SUCCESS,
		/** 读失败，其他应答码 */
		CMD_READFILE_FAILED;

		public static ReadFileResultCode fromAnswerCode(String answerCode) {
			return "00".equals(answerCode) ? CMD_SUCCESS : CMD_READFILE_FAILED;
		}
	}

	private final ReadFileResultCode resultCode;
	private final int length;
	private final byte[] content;

	public ReadFileResult(ReadFileResultCode resultCode, int length, byte[] content) {
		this.resultCode = resultCode;
		this.length = length;
		this.content = content;
	}

	public ReadFileResultCode getResultCode() {
		return resultCode;
	}

	/** 读到的字节数，失败时为-1 */
	public int getLength() {
		return length;
	}

	public byte[] getContent() {
		return content;
	}
}
