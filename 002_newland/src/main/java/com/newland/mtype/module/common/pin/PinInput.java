package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * 控制PIN键盘设备进行PIN输入<br/>
 *<ul>
 *<li> {@link #startStandardPinInput(WorkingKey, PinManageType, AccountInputType, String, int, byte[], boolean, String, long, TimeUnit, DeviceEventListener)}
 *	和{@link #startStandardPinInput(WorkingKey, PinManageType, AccountInputType, String, int, byte[], boolean, String, long, TimeUnit)}
 *	接口实现控制PIN键盘设备读取PIN输入</li>
 *<li> {@link #encrypt(WorkingKey, EncryptType, byte[], byte[])} 接口实现使用指定工作密钥进行数据的加密和MAC计算。</li>
 *<li> {@link #decrypt(WorkingKey, EncryptType, byte[], byte[])} 接口实现使用指定工作密钥进行数据的解密</li>
 *<li> {@link #calcMac(MacAlgorithm,WorkingKey,byte[])} 接口实现对提供的数据进行MAC计算</li>
 *<li> {@link #loadMainKey(KekUsingType, int, byte[])} 接口实现写入主密钥,PBOC 密码短信验证密钥使用</li>
 *<li> {@link #calcMac(MacAlgorithm,PinManageType,WorkingKey,byte[])} 接口实现对MIS模块用于通信的数据进行MAC计算</li>
 *<li> {@link #calcMacWithKsn(MacAlgorithm,PinManageType,WorkingKey,byte[])} 接口实现动态密钥MAC模式计算</li>
 *<li> {@link #loadMainKeyAndVerify(KekUsingType, int, byte[], byte[],int)} 接口实现下载主密钥前，预先验证现有主密钥</li>
 *<li> {@link #loadWorkingKeyAndVerify(WorkingKeyType, int, int, byte[],byte[])} 接口实现导入工作密钥并对工作密钥做有效性校验</li>
 *<li> {@link #ksnLoad(KSNKeyType, int, byte[], byte[], int, byte[])} 接口进行KSN值写入</li>
 *<li> {@link #loadPublicKey(LoadPKType, int, String, byte[], byte[], byte[], byte[])} 接口进行公钥下载</li>
 *<li> {@link #loadPrivateKey(LoadPriKType, int, String, byte[], byte[], byte[], byte[], byte[], byte[], byte[], byte[])} 接口进行私钥下载</li>
 *<li> {@link #loadDukptKey(byte, byte, byte, byte[])} 接口实现DUKPT密钥下载</li>
 *<li> {@link #startPinInputWithoutKeyboard(WorkingKey, PinManageType, AccountInputType,
			String, byte[], int, byte[], byte[])} 接口实现PIN加密</li>
 *<li> {@link #getPassageKey()} 接口用于获取当前透传密钥</li>
 *<li> {@link #loadAES(String, String , String)} 接口用于下载透传密钥</li>
 *<li> 以 {@link KeyManageType} 给出密钥管理方式的一组接口：{@link #startStandardPinInput(WorkingKey, KeyManageType, AccountInputType, String, int, byte[], boolean, String, long, TimeUnit, DeviceEventListener)}、
 *	{@link #encryptPIN(WorkingKey, KeyManageType, AccountInputType, String, byte[])}、{@link #calcMac(MacAlgorithm, KeyManageType, WorkingKey, byte[])}、
 *	{@link #loadMainKey(KekUsingType, int, byte[], byte[], int)}、{@link #loadWorkingKey(WorkingKeyType, int, int, byte[], byte[])}、
 *	{@link #loadIPEK(KSNKeyType, int, byte[], byte[], int, byte[])}</li>
 *</ul>
 * 只由部分模块实现的接口带默认实现，在不支持的模块上抛出 {@link UnsupportedOperationException}。
 * 
 */
public interface PinInput extends Module {
	/**
	 * 启动PIN界面，方法返回后结果回调。
	 * @param workingKey 密码使用的工作密钥。
	 * @param pinMngType pin管理方式
	 * @param accountInputType 用户账号混淆方式。支持{@link AccountInputType#NONE},
	 *                         {@link AccountInputType#PAN}与{@link AccountInputType#PERSONAL_ACCOUNT}。
	 * @param  accountNo 账号，无混淆模式方式可传入空字符串，PAN混淆方式传入PAN（将截取其中有效长度计算加密密码块），
	 *                         个人帐号混淆方式传入8个字节个人帐号。
	 * @param pinLength 启动密码输入时期望输入的密码长度，若期望用户输入任何长度，可输入-1
	 * @param limitLength
	 *            限制密码长度，比如传6,7，密码范围是：6-7,若传6,8，密码范围是：6,8
	 * @param isPlainEncryption
	 *            默认false，发送查询指令指定明文加密方式，即1号指令(FirmwareModule#sendAnyCmd)
	 * @param random
	 *            如果1号指令指定参数且参数设置是明文，可广岛用此参数随机数，最多8个字节(随机数作其中一个加密因子)
	 * @param timeout 指定超时时间。
	 * @param timeUnit timeUnit
	 * @param listener 密码输入结果回调通知。
	 */
	default void startStandardPinInput(WorkingKey workingKey, PinManageType pinMngType, AccountInputType accountInputType,
			String accountNo, int pinLength,byte[] limitLength,boolean isPlainEncryption, String random, long timeout, TimeUnit timeUnit, DeviceEventListener<PinInputEvent> listener) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 启动PIN界面，方法返回后结果。
	 * @param workingKey
	 * @param pinMngType pin管理方式
	 * @param accountInputType
	 * @param accountNo
	 * @param pinLength
	 * @param limitLength 限制密码长度，比如传6,7，密码范围是：6-7,若传6,8，密码范围是：6,8
	 * @param isPlainEncryption 默认false，发送查询指令指定明文加密方式，即1号指令(FirmwareModule#sendAnyCmd)
	 * @param random 如果1号指令指定参数且参数设置是明文，可广岛用此参数随机数，最多8个字节(随机数作其中一个加密因子)
	 * @param timeout 指定超时时间。
	 * @param timeUnit timeUnit
	 */
	default PinInputEvent startStandardPinInput(WorkingKey workingKey, PinManageType pinMngType, AccountInputType accountInputType,
			String accountNo, int pinLength,byte[] limitLength,boolean isPlainEncryption,String random, long timeout, TimeUnit timeUnit) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	
	/**
	 * 启动模块，使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）产生PIN Block。
	 * @param keyIdx 密钥索引，当KSN写入与密钥索引结合使用时使用，KSN将写入到相同编号的密钥上
	 * @param mode manageType
	 * @param accountInputType accountInputType
	 * @param accountNo accountNo
	 * @param data data
	 * @return PinInputResult
	 */
	default PinInputResult startPinInputWithoutKeyboard(WorkingKey keyIdx, PinManageType mode, AccountInputType accountInputType,
			String accountNo, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}


	/**
	 * 中止当前PIN输入。
	 */
	public void cancelPinInput();

	/**
	 * 使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）对数据块进行加密或者
	 * 解密，或者产生MAC。
	 * @param workingKey workingKey
	 * @param encryptType encryptType
	 * @param data data
	 * @param IV  当采用MAC模式数据长度超过8个字节时，表示计算MAC密钥
	 * @return 当采用加密与解密模式时返回加密或者解密数据块；当采用MAC模式并且数据长度小于或等于8个字节时，返回MAC值。
	 */
	@Deprecated
	byte[] encrypt(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] IV);

	
	/**
	 * 使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）对数据块进行加密或者
	 * 解密，或者产生MAC。
	 * @param workingKey workingKey
	 * @param encryptType encryptType
	 * @param data  当采用MAC模式数据长度为8的倍数时，data的最后8个字节时计算MAC密钥(8字节)
	 * @param IV   加密或解密的初始化向量（8个字节）
	 * @return 当采用加密与解密模式时返回加密或者解密数据块；当采用MAC模式并且数据长度小于或等于8个字节时，返回MAC值。
	 */
	@Deprecated
	byte[] decrypt(WorkingKey workingKey, EncryptType encryptType, byte[] data, byte[] IV);

	/**
	 * 使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）对数据块进行MAC
	 * 计算。
	 * @param macAlgorithm macAlgorithm
	 * @param workingKeyIdx 工作密钥索引。
	 * @param data data
	 * @return MAC值。
	 */
	default byte[] calcMac(MacAlgorithm macAlgorithm,WorkingKey workingKeyIdx, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 导入工作密钥
	 * @param keyType keyType
	 * @param mainKeyIndex mainKeyIndex
	 * @param workingKeyIndex workingKeyIndex
	 * @param key key
	 * @return byte[]
	 * @see WorkingKeyType
	 */
	default byte[] loadWorkingKey(WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex, byte[] key) {
		throw new UnsupportedOperationException("not supported by this module");
	}
	
	/**
	 * 索导入到机具的主密钥,PBOC 密码短信验证密钥使用
	 * @param keyType keyType
	 * @param keyIndex keyIndex
	 * @param key key
	 * @return 成功返回0x01, 失败返回0x00
	 */
	default byte[] loadMainKey(KekUsingType keyType, int keyIndex, byte[] key) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 下载主密钥，指定密钥版本号，不校验当前主密钥
	 * @param type type
	 * @param index index
	 * @param keyData keyData
	 * @param keyVersion keyVersion
	 * @return byte[]
	 */
	default byte[] loadMainKey(KekUsingType type, int index, byte[] keyData,int keyVersion) {
		throw new UnsupportedOperationException("not supported by this module");
	}
	
	/**
	 * 椴峰彇mac锛岃祫鏂欓暱搴﹀彔瀛樺彲鍒嗗壊锟?24*n+8)lenth(data)<=1024
	 * @param macAlgorithm macAlgorithm
	 * @param pinMngType pinMngType
	 * @param workingKeyIdx workingKeyIdx
	 * @param data data
	 * @return byte[]
	 */
	default byte[] calcMac(MacAlgorithm macAlgorithm, PinManageType pinMngType,
			WorkingKey workingKeyIdx, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）对数据块进行MAC
	 * 计算。
	 * @param macAlgorithm macAlgorithm
	 * @param pinMngType pinMngType
	 * @param workingKeyIdx workingKeyIdx
	 * @param data data
	 * @return 返回MACresult
	 */
	default MacResult calcMacWithKsn(MacAlgorithm macAlgorithm, PinManageType pinMngType,
			WorkingKey workingKeyIdx, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用当前加载的明文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）对数据块进行MAC
	 * 计算。
	 * @param macAlgorithm macAlgorithm
	 * @param pinMngType pinMngType
	 * @param workingKeyIdx workingKeyIdx
	 * @param data data
	 * @return 返回MACresult
	 */
	default MacResult calcMacWithBigData(MacAlgorithm macAlgorithm, PinManageType pinMngType,
			WorkingKey workingKeyIdx, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}


	/**
	 * <pre>
	 * 下载主密钥前，预先验证现有主密钥
	 * 新导与原密钥备份导入主密钥，指定密钥版本号，校验当前主密钥   
	 * Module可使用CBC
	 * </pre>
	 * @param keyType 密钥类型
	 * @param keyIndex 密钥索引
	 * @param key 新密钥密文
	 * @param keyVersion 主密钥版本号
	 * @return byte[]
	 */
	default byte[] loadMainKeyAndVerify(final KekUsingType keyType,final int keyIndex, byte[] key,byte[]realVerify, final int keyVersion) {
		throw new UnsupportedOperationException("not supported by this module");
	}


	/**
	 * <pre>
	 * 导入工作密钥并对工作密钥做有效性校验
	 *  在工作密钥密文后40个或32个字节的密钥城
	 *  内长度是16或24字节， 密文后面的密钥是用于数据加解密或PIN报文的加解密的 密钥类型对应不同的密钥用途，具体如下：
	 *  0x03:计算MAC用的密钥
	 *  0x04:加解密数据用的工作密钥
	 *  0x05:PIN加密密钥
	 * </pre>
	 * @param keyType keyType
	 * @param workingKeyIndex workingKeyIndex
	 * @param mainKeyIndex mainKeyIndex
	 * @param key key
	 * @param realVerify 验证数据，传明文，由模块加密后和key前12个字节校验是否一致
	 * @return byte[]
	 * @see WorkingKeyType
	 */
	default byte[] loadWorkingKeyAndVerify(WorkingKeyType keyType, int mainKeyIndex, int workingKeyIndex,
			byte[] key, byte[] realVerify) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 写入KSN值
	 * <pre>
	 *  KSN总长度为10个字节，其中高8字节为模块编号，低2字节的前5个bit为密钥索引（有效值为0-20），
			后11个bit为计数器（初始为0）。
		若参数示例1长度为10字节（ksnLength的值为10），参数示例2中密钥索引为参数KeyIndex的值，
			计数器参数Counter的值。 
		若参数示例1长度为8字节（ksnLength的值为8），KSN参数仅使用示例1中的高8位，KeyIndex的值
			使用KSN字段中密钥索引，CounterBegin参数，则使用KSN字段中的计数器。
		例：参数示例1：
				KSN:0000 6200 0058 2801 88C0 441A
				对应的参数示例2为：
				模块编号：0000 6200 0058 2801
				密钥索引 KeyIndex值=表示密钥索引= 3   in 0-20   {keyIndex&gt;=0&amp;&amp;keyIndex&lt;=20}
				计数器 CounterBegin=8C0        above 0        {counter&gt;=0}
				密钥CheckValue：441A
			若ksnLength长度为 10
				写入后KSN： 0000 6200 0058 2801 88C0 441A
			若ksnLength长度为 8
				写入后KSN： 0000 6200 0058 2801 0000 441A
			随后PIN、METAL操作都会使用指定KEY以及KSN计算加密数据。
			若ksnLength长度为 0
				写入后KSN： 0000 6200 0058 2801 xxxx xxxx （不变）
			随后PIN、METAL操作都会使用指定KEY以及KSN计算加密数据。
	 *
	 *
	 * </pre>
	 * @param keyType 密钥类型：IPEK CHVALUE 或KSN，
	 * @param KeyIndex KSN中对应密钥索引的值，如果传0则使用KSN中的密钥索引
	 * @param keyDataForLoad 如果是导入或者导入密钥方式，即为ipek,如果是0，即是写入密钥编号
	 * @param ksnForInput 传入的ksn总长度应为10字节，若ksn参数不为空，则使用ksn参数写入；若ksn参数
	 * @param ksnLength KSN参数中实际使用的字节数（从高位字节开始算起） return KSNLoadResult
	 * @param keyCheckValueForSet keyCheckValueForSet
	 * @return KSNLoadResult
	 */
	default KSNLoadResult ksnLoad(KSNKeyType keyType, int KeyIndex, byte[] keyDataForLoad, byte[] ksnForInput,
			int ksnLength, byte[] keyCheckValueForSet) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 导入公钥，先导入模，再导入指数。
	 *
	 * @param keyType
	 *            公钥类型
	 * @param totalLen
	 *            密钥总长度
	 * @param pkIndex
	 *            公钥索引
	 * @param expLen
	 *            指数长度
	 * @param expData
	 *            公钥指数的密文
	 * @param moduLen
	 *            模长度
	 * @param extra
	 *            扩展字段，默认传null
	 * @throws UnsupportedOperationException
	 *             如果设备不支持此功能
	 */
	LoadPKResultCode loadPublicKey(LoadPKType keyType, int totalLen, String pkIndex, byte[] expLen, byte[] expData,
			byte[] moduLen, byte[] extra);

	/**
	 * 导入私钥，有两种格式一种是基于Exponent的表示，另一种是基于CRT的表示
	 *
	 * @param keyType
	 *            私钥类型
	 * @param totalLen
	 *            密钥总长度
	 * @param privateKeyIndex
	 *            私钥索引
	 * @param modul
	 *            公钥模的密文
	 * @param expoenent
	 * @param pKeyLen
	 *            p值长度
	 * @param pKeyData
	 *            加密后p值密文
	 * @param qKeyLen
	 *            q值长度
	 * @param qKeyData
	 *            加密后q值密文
	 * @param dKeyLen
	 *            dKey长度
	 * @param dKeyData
	 *            加密后dKey密文
	 */
	default LoadPriKResultCode loadPrivateKey(LoadPriKType keyType, int totalLen, String privateKeyIndex, byte[] modul,
			byte[] expoenent, byte[] pKeyLen, byte[] pKeyData, byte[] qKeyLen, byte[] qKeyData, byte[] dKeyLen,
			byte[] dKeyData) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 获取公钥
	 *
	 * @param keyType
	 *            密钥类型
	 * @param index
	 *            密钥索引
	 * @return 公钥， <br/>
	 *         return null 如果密钥不存在。
	 */
	default PublicKey getPublicKey(LoadPKType keyType, int index) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * DUKPT密钥下载（GrpKey&IPEK）,对于IPEK下载key是加密数据
	 *
	 * @param dukptKeyGroup
	 *            密钥组别(取值范围0~9)
	 * @param dukptKeyIndex
	 *            密钥索引（0~15）
	 * @param dukptKeyType
	 *            密钥种类（GrpKey和IPEK）
	 * @param ksn
	 *            KSNID
	 */
	default LoadDukptResultCode loadDukptKey(byte dukptKeyGroup, byte dukptKeyIndex, byte dukptKeyType, byte[] ksn) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	
	/**
	 * 启动模块，使用当前加载的密文PIK（由{@link #loadMainKey(KekUsingType, int, byte[])}进行加载）产生PIN Block。
	 * @param dukptKeyIdx 选用的DUKPT密钥索引
	 * @param pinMngType 选用的PIN加密算法
	 *  @param accountType 选用的卡号类型，传统混淆、PAN卡号等
	 * @param accountNo 传入卡号，根据卡号类型不同，截取卡号中部分参与运算
	 * @param ksn 传入的KSN
	 * @param pinLen 密码长度
	 * @param keyData 经过加密的主密钥数据密文和校验值，0105开头，格式按照01 05直接拼在密文后面，共64字节
	 * return PinInputResult
	 */
	default PinInputResult startPinInputWithoutKeyboard(WorkingKey dukptKeyIdx, PinManageType pinMngType, AccountInputType accountType,
										String accountNo, byte[] ksn, int pinLen, byte[] keyData, byte[] keyCheckValue) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 获取模块当前加载的透传密钥
	 * <pre>
	 *     此接口获取模块当前加载的透传密钥，方法会回调，参数包含密钥密文、校验值、整个指令的MAC值，厂商需要将密文和MAC发送到银联接口做解密和验签，
	 * 然后将验签的数据下载进元素模块中，此方法可以在银联要求切换密钥的时候调用。
	 * </pre>
	 * @return 加密的主密钥（用于节假日透传加密通信使用）
	 */
	default byte[] getPassageKey() {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用AES算法直接下载主密钥（用于节假日透传加密通信使用）
	 * <pre>
	 * 重要！！！ 此接口为厂商专用接口！！！重要！！！此接口会做M2的功耗、安全等设计，请慎重使用！
	 * 模块数字信封解密、写入密钥。
	 * </pre>
	 * @param keyData 密文
	 * @param sign 签名
	 * @return boolean
	 */
	default boolean loadAES(byte[] keyData, byte[] sign) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用AES算法直接下载主密钥（用于节假日透传加密通信使用）
	 * <pre>
	 * 重要！！！ 此接口为厂商专用接口！！！重要！！！此接口会做M2的功耗、安全等设计，请慎重使用！
	 * 模块数字信封解密、写入密钥。
	 * </pre>
	 * @param keyData 密文
	 * @param sign 签名
	 * @return boolean
	 */
	default boolean loadAES(String keyData, String sign) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用AES算法直接下载主密钥（用于节假日透传加密通信使用）
	 * <pre>
	 * 重要！！！ 此接口为厂商专用接口！！！重要！！！此接口会做M2的功耗、安全等设计，请慎重使用！
	 * 模块数字信封解密、写入密钥。
	 * </pre>
	 * @param keyData 密文
	 * @param sign 签名
	 * @return boolean
	 */
	default boolean loadAES(String keyData, String sign, String keyName) {
		throw new UnsupportedOperationException("not supported by this module");
	}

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
	default void startStandardPinInput(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			int maxpinlength,byte[] amount,boolean shuffle,String waitingServerInfo,
			long timeout, TimeUnit unit,
			DeviceEventListener<PinInputEvent> listener) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * Same PIN entry as the listener form above, but it takes no listener. The PinInputEvent is
	 * returned to the caller instead of being sent to a callback.
	 */
	default PinInputEvent startStandardPinInput(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			int maxpinlength,byte[] amount,boolean shuffle,String waitingServerInfo,
			long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException("not supported by this module");
	}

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
	default PinInputResult encryptPIN(WorkingKey pinKey,
			KeyManageType pinKeyManagerType,
			AccountInputType accountInputType, String accountNumber,
			byte[] plainPIN) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * Replaces the deprecated encrypt that takes EncryptType. The algorithm is given first as
	 * EncryptAlgorithm, and the key is a WorkingKey as in the other methods. initVector is the
	 * encryption vector, as in the deprecated form.
	 */
	default byte[] encrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[]plainData, byte[]initVector) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * Counterpart of the encrypt method above and the replacement for the deprecated decrypt. Use
	 * the same EncryptAlgorithm, key and initVector that produced cipherData.
	 */
	default byte[] decrypt(EncryptAlgorithm encryptAlgorithm,WorkingKey workingKey, byte[]cipherData, byte[]initVector) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 使用工作密钥计算mac
	 * @param macAlgorithm
	 * @param macKeyManagerType
	 * @param macKey
	 * @param data
	 */
	default MacResult calcMac(MacAlgorithm macAlgorithm,
			KeyManageType macKeyManagerType, WorkingKey macKey, byte[] data) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 下载主密钥
	 * @param type ：密钥类型
	 * @param keyIndex ：密钥槽序列号
	 * @param tmkByKEK ：经过KEK加密的主密钥
	 * @param checkValue ：密钥校验值
	 * @param pinKeyLen ：pin密钥长度(mis5.x传0)
	 * @return byte[]{新密钥校验值}
	 */
	default byte[] loadMainKey(KekUsingType type,
			int keyIndex, byte[] tmkByKEK, byte[]checkValue, int pinKeyLen) {
		throw new UnsupportedOperationException("not supported by this module");
	}

	/**
	 * 下载工作密钥
	 * @param workingKeyType ：工作密钥类型
	 * @param kekIndex ：主密钥槽序列号
	 * @param workingKeyIndex ：工作密钥槽序列号
	 * @param encryptedWorkongKey ：经过指定主密钥加密的工作密钥
	 * @param checkValue ：工作密钥校验值
	 * @return byte[]{新密钥密钥校验值}
	 */
	default byte[] loadWorkingKey(
			WorkingKeyType workingKeyType, int kekIndex, int workingKeyIndex,
			byte[] encryptedWorkongKey,  byte[] checkValue) {
		throw new UnsupportedOperationException("not supported by this module");
	}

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
	default KSNLoadResult loadIPEK(
			KSNKeyType ksnKeyType, int mpikIndex, byte[] dukptIndex,
			byte[] bdkByMpikOrTmk, int dukptKeyLen, byte[] ksnCheckValue) {
		throw new UnsupportedOperationException("not supported by this module");
	}
}
