package com.newland.mtype.module.common.rfcard;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 非接卡模块：上电、寻卡、APDU交互及M1卡操作
 */
public interface RFCardModule extends Module {
	/**
	 * 下电
	 *
	 * @param timeout 与上电相同的参数
	 */
	void powerOff(int timeout);

	/**
	 * 上电
	 *
	 * @param cardType 卡类型
	 * @param timeout 上电参数（秒），主机多等3秒
	 * @param cardSlot 卡槽，可为null
	 * @return 卡类型、序列号与ATQA
	 */
	RFResult powerOn(RFCardType cardType, int timeout, String cardSlot);

	/**
	 * 上电，不指定卡槽
	 */
	RFResult powerOn(RFCardType cardType, int timeout);

	/**
	 * 寻卡
	 *
	 * @param cardType 卡类型
	 * @param timeout 终端寻卡超时（秒）
	 * @return 卡类型、序列号与ATQA
	 */
	RFResult searchCard(RFCardType cardType, int timeout);

	/**
	 * 与卡交互一条APDU
	 *
	 * @param command APDU
	 * @param timeout 超时
	 * @param timeUnit 超时单位
	 * @return 卡的应答
	 */
	byte[] call(byte[] command, long timeout, TimeUnit timeUnit);

	/** 防冲突，返回卡的UID */
	byte[] preventConflict();

	/** 选卡 */
	void chooseCard(byte[] uid);

	/** 在终端存储M1卡密钥 */
	void storeKey(RFKeyMode rfKeyMode, int index, byte[] key);

	/** 装载已存储的M1卡密钥 */
	void loadKey(RFKeyMode rfKeyMode, int sector);

	/** 以已装载的密钥认证 */
	void authenticateByLoadedKey(RFKeyMode rfKeyMode, byte[] uid, int block);

	/** 以给出的密钥认证 */
	void authenticateByExtendKey(RFKeyMode rfKeyMode, byte[] uid, int keyid, byte[] key);

	/** 读数据块 */
	byte[] readDataBlock(int block);

	/** 写数据块 */
	void writeDataBlock(int block, byte[] data);

	/** 加值 */
	void incrementOperation(int block, byte[] data);

	/** 减值 */
	void decrementOperation(int block, byte[] data);
}
