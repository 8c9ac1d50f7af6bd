package com.newland.mtype.module.common.security;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;

/**
 * 安全模块：设备信息、随机数、设备认证、CSN与双向认证
 */
public interface SecurityModule extends Module {

	/** 读取设备信息 */
	DeviceInfo getDeviceInfo();

	/** 经音频口读取设备信息 */
	DeviceInfo getDeviceInfoByAudio();

	/** 取终端产生的安全随机数 */
	byte[] getSecurityRandom();

	/**
	 * 设备认证：终端按认证模式处理服务端随机数
	 *
	 * @return 认证数据的十六进制串
	 */
	String deviceIdentify(CertifiedModel certifiedModel, byte[] serverRandom);

	/** 服务端认证 */
	void serverIdentify(CertifiedModel certifiedModel, byte[] serverRandom);

	/** 更新认证密钥 */
	void updateIdentifySecurity(CertifiedModel modelType, byte[] encryptData);

	/** 更新设备信息 */
	void updateDeviceInfo(byte[] updateDevPubKey);

	/** 更新磁道加密公钥 */
	void updateTrackPublicKey(byte[] encryptData);

	/** 更新PIN加密公钥 */
	void updatePinPublicKey(byte[] encryptData);

	/** 设置客户序列号（CSN） */
	void setCSN(String CSN);

	/**
	 * 双向认证
	 *
	 * @param preventReplayDataLen 防重放数据长度
	 * @param cpsnLen CPSN长度
	 * @param mainPriKey 主私钥
	 * @param mainPubKey 主公钥
	 * @param subPubKey 子公钥
	 */
	AuthenticationResult bidirectionalAuthentication(AuthenticationType authenticationType, AuthDataMode authDataMode,
			int preventReplayDataLen, int cpsnLen, byte[] mainPriKey, byte[] mainPubKey, byte[] subPubKey);

	/**
	 * 终端生成非对称密钥对
	 *
	 * @param keyUsage 密钥用途
	 * @param keyBits 密钥位数
	 * @param exponent 公钥指数
	 */
	AuthenticationResult generateAsymmetricData(int keyUsage, int keyBits, int exponent);
}
