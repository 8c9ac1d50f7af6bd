package com.newland.eptok;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

/**
 * Request side of the POS API. Every result comes back through the callback set by setCallBack,
 * not through return values.
 */
public interface IRequestPosInteface {

	/**
	 * 打开pos设备
	 * @param intCommunicationMode  pos设备通讯类型
	 * @param strParamValue pos设备参数
	 * @param intTimeOut 调用超时时间
	 */
	public void requestOpenDevice(int intCommunicationMode,String strParamValue,int intTimeOut);
	
	/**
	 * 关闭pos设备
	 */
	public void requestCloseDevice();
	
	/**
	 * 取设备MD5验证信息
	 * @param intDeviceType 不使用
	 * @param intTimeOut 调用超时时间
	 */
	public void requestDeviceInfo(int intDeviceType,int intTimeOut);
	
	/**
	 * 下载工作密钥
	 * @param intDeviceType 不使用
	 * @param intKeyIndex
	 * @param strChipCode
	 * @param strEncData
	 * @param intTimeOut 调用超时时间
	 */
	public void requestPosSignUp(int intDeviceType,int intKeyIndex,String strChipCode,String strEncData,int intTimeOut);
	
	/**
	 * 获取磁道信息
	 * @param intDeviceType 需要获取的数据  0 单磁道信息   1三磁道信息
	 * @param bytArrRandom 生成随机数
	 * @param strTradeCash 交易金额
	 * @param intTimeOut 调用超时时间
	 */
	public void requestCardSwiper(int intDeviceType,byte[] bytArrRandom,
			String strTradeCash,int intTimeOut) ;
	
	/**
	 * 取明文卡号
	 * @param intDeviceType
	 * @param intTimeout 调用超时时间
	 */
	public void requestGetCardCode(int intDeviceType,int intTimeout);
	
	/**
	 * 产生mac
	 * @param bytArrRandom 随机数 
	 * @param bytArrMacData 要算mac的数据
	 * @param intTimeSet 调用超时时间
	 */
	public void requestMacDataEnc(byte[] bytArrRandom,byte[] bytArrMacData, int intTimeSet);
	
	/**
	 * 打印数据
	 * @param strArrPrintContent
	 * @param intTimeOut 调用超时时间
	 */
	public void requestPrintData(String strArrPrintContent[],int intTimeOut);
	
	/**
	 * 引擎EMV参数下载
	 * @param intPosType  不使用
	 * @param intKey  参数的key值
	 * @param bytArrValue 参数的值
	 * @param intTimeOut 调用超时时间
	 */
	public void emvUpdateParam(int intPosType,int intKey,byte[] bytArrValue,int intTimeOut);
	
	/**
	 * emv引擎启动
	 * @param intPosType 不使用
	 * @param intTransType 交易类型
	 * @param strAuthorizeAmount 授权金额
	 * @param strCashAmount 现金金额
	 * @param intTimeOut 调用超时时间
	 */
	public void emvStart(int intPosType,int intTransType, String strAuthorizeAmount,String strCashAmount,String strDate,String strTime,boolean fallBack,int intTimeOut);
	
	/**
	 * emv多次交互处理
	 * @param intPosType 不使用
	 * @param strField55 55域返回值
	 * @param intTimeOut 调用超时时间
	 */
	public void emvOnlineDataProcess(int intPosType,String strField55, int intTimeOut);
	
	/**
	 * 停止emv执行并取消当前刷卡
	 */
	public void emvStop();
	
	/**
	 * Requests an encrypted PIN for the given card number; the result is delivered through the
	 * callback.
	 */
	public void getEncPin(String cardNo); 
	/**
	 * Cancels a card read that is in progress; the outcome is reported through the callback.
	 */
	public void cancelCheckCard();

    /**
     * Set this before making requests, or no result can be delivered.
     */
    public void setCallBack(ICallBackPosInteface callBack);

    /**
     * 启动扫描仪
     * @param timeout
     * @param timeunit
     * @param listener 扫描结果监听器
     */
    public void startScan(long timeout,
                          TimeUnit timeunit,
                          ScannerListener listener);

    /**
     * 停止扫描仪
     */
    public void stopScan();
}
