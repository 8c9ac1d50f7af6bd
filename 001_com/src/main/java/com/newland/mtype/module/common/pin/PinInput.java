package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * 密码输入功能
 */
public interface PinInput extends Module {

	/**
	 * 启动密码输入流程
	 * 
	 * @param pinKey
	 *            密钥
	 * @param pinKeyManagerType
	 *            密钥加密方式，必须和设置密钥接口中的密钥加密方式一致
	 * @param accountInputType
	 *            卡号处理方式
	 * @param accountNumber
	 *            卡号
	 * @param maxpinlength
	 *            最大输入密码长度
	 * @param amount
	 *            金额
	 * @param shuffle
	 *            是否乱序键盘
	 * @param waitingServerInfo
	 *            等待提示信息
	 * @param timeout
	 *            输入超时时间
	 * @param unit
	 *            超时时间单位
	 * @param listener
	 *            事件监听器
	 */
	void startStandardPinInput(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			int maxpinlength,byte[] amount,boolean shuffle,String waitingServerInfo,
			long timeout, TimeUnit unit,
			DeviceEventListener<PinInputEvent> listener);
	/**
	 * Same PIN entry as the listener form above, but it takes no listener. The PinInputEvent is
	 * returned to the caller instead of being sent to a callback.
	 */
	PinInputEvent startStandardPinInput(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			int maxpinlength,byte[] amount,boolean shuffle,String waitingServerInfo,
			long timeout, TimeUnit unit);

	/**
	 * 加密密码明文
	 * 
	 * @param pinKey
	 *            密钥
	 * @param pinKeyManagerType
	 *            密钥加密方式，必须和设置密钥接口中的密钥加密方式一致
	 * @param accountInputType
	 *            卡号处理方式
	 * @param accountNumber
	 *            卡号
	 * @param plainPIN
	 *            密码明文字节数组(密码不足8位的需要自己补齐8位)
	 * @return 加密结果,PinInputResult类对象
	 */
	PinInputResult encryptPIN(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			byte[] plainPIN);
	/**
	 * 取消密码输入操作
	 */
	void cancelPinInput() ;

	/**
	 * 使用工作密钥加密数据,使用pinKey加密plainData数据，initVector为加密向量
	 * @param pinKey
	 * @param encryptType
	 * @param plainData
	 * @param initVector
	 */
	@Deprecated
	byte[] encrypt(WorkingKey pinKey,
			EncryptType encryptType, byte[]plainData, byte[]initVector);

	/**
	 * Replaces the deprecated encrypt that takes EncryptType. The algorithm is given first as
	 * EncryptAlgorithm, and the key is a WorkingKey as in the other methods. initVector is the
	 * encryption vector, as in the deprecated form.
	 */
	byte[] encrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[]plainData, byte[]initVector);

	/**
	 * 使用工作密钥解密数据,使用pinKey解密cipherData数据, initVector为加密向量
	 * @param pinKey
	 * @param encryptType
	 * @param cipherData
	 * @param initVector
	 */
	@Deprecated
	byte[] decrypt(WorkingKey pinKey,
			EncryptType encryptType, byte[]cipherData, byte[]initVector);
	/**
	 * Counterpart of the encrypt method above and the replacement for the deprecated decrypt. Use
	 * the same EncryptAlgorithm, key and initVector that produced cipherData.
	 */
	byte[] decrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[]cipherData, byte[]initVector);

	/**
	 * 使用工作密钥计算mac
	 * @param macAlgorithm
	 * @param macKeyManagerType
	 * @param macKey
	 * @param data
	 */
	MacResult calcMac(MacAlgorithm macAlgorithm,
			KeyManageType macKeyManagerType, WorkingKey macKey, byte[] data);


	/**
	 * 下载主密钥
	 * @param type ：密钥类型
	 * @param keyIndex ：密钥槽序列号
	 * @param tmkByKEK ：经过KEK加密的主密钥
	 * @param checkValue ：密钥校验值
	 * @param pinKeyLen ：pin密钥长度(mis5.x传0)
	 * @return byte[]{新密钥校验值}
	 */
	byte[] loadMainKey(KekUsingType type,
			int keyIndex, byte[] tmkByKEK, byte[]checkValue, int pinKeyLen);
	
	/**
	 * 下载工作密钥
	 * @param workingKeyType ：工作密钥类型
	 * @param kekIndex ：主密钥槽序列号
	 * @param workingKeyIndex ：工作密钥槽序列号
	 * @param encryptedWorkongKey ：经过指定主密钥加密的工作密钥
	 * @param checkValue ：工作密钥校验值
	 * @return byte[]{新密钥密钥校验值}
	 */
	byte[] loadWorkingKey(
            WorkingKeyType workingKeyType, int kekIndex, int workingKeyIndex,
            byte[] encryptedWorkongKey,  byte[] checkValue);
	
	/**
	 * 下载DUKPT BDK
	 * @param ksnKeyType ：密钥类型
	 * @param mpikIndex ：主密钥槽索引(0-49)
	 * @param dukptIndex 
	 * @param bdkByMpikOrTmk ：由MPIK或TMK加密的BDK
	 * @param dukptKeyLen
	 * @param ksnCheckValue ：由BRK加密BDK，然后取最左边4个字节
	 * @return byte[]{BDK校验值}
	 */

	KSNLoadResult loadIPEK(
			KSNKeyType ksnKeyType, int mpikIndex, byte[] dukptIndex,
			byte[] bdkByMpikOrTmk, int dukptKeyLen, byte[] ksnCheckValue);
	
	/**
	 * 载入公钥
	 * @param type ：公钥类型
	 * @param publicKeyIndex ：公钥槽索引
	 * @param key ：公钥名
	 * @param pkModule ：模数
	 * @param pkExponent ：指数
	 * @param signData ：签名结果
	 * @param certVerifyDate ：证书有效日期
	 */
	LoadPKResultCode loadPublicKey(LoadPKType type, int publicKeyIndex,
			String key, byte[] pkModule, byte[] pkExponent, byte[] signData,
			byte[] certVerifyDate);
}
