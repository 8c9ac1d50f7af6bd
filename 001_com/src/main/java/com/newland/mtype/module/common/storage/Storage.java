package com.newland.mtype.module.common.storage;

import com.newland.mtype.Module;

/**
 * 存储模块：记录与文件
 */
public interface Storage extends Module {
	/**
	 * 初始化一类记录
	 *
	 * @param identifierCode         记录标识
	 * @param uniqueKeyStartIndex    唯一键在记录中的起始位置
	 * @param uniqueKeySegmentLength 唯一键长度
	 * @param extKeyFirstIndex       第一扩展键位置
	 * @param extKeySecondIndex      第二扩展键位置
	 * @param recordLength           记录长度
	 * @return 是否成功
	 */
	boolean initializeRecord(String identifierCode, int uniqueKeyStartIndex, int uniqueKeySegmentLength,
			int extKeyFirstIndex, int extKeySecondIndex, int recordLength);

	/** 记录条数 */
	int fetchRecordCount(String identifierCode);

	/** 追加一条记录 */
	StorageResult addRecord(String identifierCode, byte[] content);

	/** 按键更新一条记录 */
	StorageResult updateRecord(String identifierCode, int uniqueKeyStartIndex, String uniqueKey,
			String uniqueKeySegment, byte[] newContent);

	/** 按键读一条记录 */
	byte[] fetchRecord(String identifierCode, int uniqueKeyStartIndex, String uniqueKey, String uniqueKeySegment);

	/**
	 * 写文件
	 *
	 * @param filename 文件名
	 * @param offset   本段数据在文件中的偏移
	 * @param fileData 本段数据
	 */
	WriteFileResult writeFile(String filename, int offset, byte[] fileData);

	/** 从偏移处读文件 */
	ReadFileResult readFile(String filename, int offset, int readLength);
}
