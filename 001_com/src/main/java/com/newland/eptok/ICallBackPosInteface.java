package com.newland.eptok;

import android.content.Context;

/**
 * 设备操作返回值接口回调
 */
public interface ICallBackPosInteface {

	/**
	 * 取得执行设备操作时的上下文
	 * @return 当前上下文件
	 */
	public Context getCurrentContext();
	/**
	 * 引擎打开设备的调用结果
	 * @param isOpen 是否已经打开设备
	 */
	public void onReceiveOpenDevice(boolean isOpen);
	/**
	 * 公钥的MD5结果
	 * @param strKeyEnvelope 加密 后的公钥
	 * @param strKeyVerify 公钥验证号
	 */
	public void onReceiveDeviceInfo(String strKeyEnvelope,String strKeyVerify);
	/**
	 * 签到结果
	 * @param isSignUp 是否已经签到成功
	 */
	public void onReceiveSignUp(boolean isSignUp);

	/**
	 * 刷卡结果
	 * @param strTrackData 刷卡数据
	 * @param strCardSerialNo 卡序列号
	 * @param strCardExpireDate 卡过期日期
	 * @param strCardHolder 卡持有者
	 * @param strTerminalCountryCode 国家代码
	 * @param strTransactionCurrencyCode 交易币种
	 * @param strServiceCode 服务代码
	 * @param strCardScript
	 * @param strCard55Data
	 * @param strPINBlock
	 * @param strTriaxialCardJsonData
	 */
	public void onReceiveCardInfo(
			String strTrackData, String strCardSerialNo,
			String strCardExpireDate, String strCardHolder,
			String strTerminalCountryCode, String strTransactionCurrencyCode,
			String strServiceCode, String strCardScript, String strCard55Data,
			String strPINBlock, String strTriaxialCardJsonData);
	/**
	 * 取明文卡号的调用结果
	 * @param strJSONData json数据，8583协议
	 */
	public void onReceiveCardCode(String strJSONData);
	
	/**
	 * 加密Mac数据的调用结果
	 * @param strEncData 加密数据
	 * @param strMacData macData
	 */
	public void onReceiveMacDataEnc(String strEncData,String strMacData);
	
	/**
	 * 打印数据后的调用结果
	 * @param isPrintOver 是否已经打印
	 */
	public void onReceivePrintOver(boolean isPrintOver);

    /**
     * 获取密文密码的调用结果
     * @param encryptedPin
     */
    public void onReceiveEncPin(String encryptedPin);

    /**
     * 取消刷卡操作完毕
     * @param isCancel 在规定的时间内是否已经取消
     */
    public void onReceiveCancelResult(boolean isCancel);

    /**
     * 关闭设备的调用结果
     * @param isClose 是否已经关闭
     */
	public void onReceiveCloseDevice(boolean isClose);
	
	/**
	 * 错误回调
	 * @param errorMessage 调用结果的错误描述
	 * @param errorCode 调用结果的错误代码
	 * @param errorInfoString  调用结果的错误描述信息
	 */
	public void onReceiveError(
			String errorMessage, int errorCode, String errorInfoString);
	
	
	/**
     * emv启动结果回调
     * @param emvResult emv结果
     * @param transType 交易类型
     * @param amount 金额
     * @param cashBackAmount 返现金额
     * @param emvTrack2Data 二磁道数据
     * @param temvData emv数据
     * @param cvmType
     * @param emvCardSeq 卡序列号
     * @param strPanSeq
     */
	public void onReceiveEMVStartResult(
			String emvResult,
            String transType,
            String amount,
            String cashBackAmount,
            String emvTrack2Data,
            String temvData,
            String cvmType,
            String emvCardSeq,
            String strPanSeq);

    /**
     * emv多次交互回调
     * @param result 返回结果
     * @param needClearCardPanSeq 是否需要清序列号
     */
	public void onReceiveEMVOnlineDataProcessResult(
            String result,String needClearCardPanSeq);
	
}
