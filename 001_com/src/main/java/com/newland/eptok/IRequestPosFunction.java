/*
 * Implements IRequestPosInteface by forwarding each request to the one EptokFunction that the
 * constructor builds from the given Context. Every method returns void, so the only channel this
 * class offers for results is the ICallBackPosInteface that setCallBack stores and passes on to
 * that EptokFunction. Several requests drop some of their arguments before forwarding, chiefly the
 * device type and timeout.
 */
package com.newland.eptok;

import android.content.Context;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

/**
 * 设置回调函数及传递数据执行pos操作
 */
public class IRequestPosFunction implements IRequestPosInteface {
	/**
	 * Kept only so setCallBack can pass the same object on; nothing else in this class reads it.
	 */
	ICallBackPosInteface ICallBack;
	/**
	 * Stored for reference only; the EptokFunction receives the context directly in the
	 * constructor.
	 */
	Context sysContext = null;
	/**
	 * ePtok刷卡的一个类
	 */
	EptokFunction eptokClass = null;
	
	@Override
	public void requestOpenDevice(int intCommunicationMode, String strParamValue, int intTimeOut) {
		
		this.eptokClass.openDevice(intCommunicationMode, strParamValue, intTimeOut);
	}
	
	/**
	 * 通过当前的类调用刷卡功能
	 * @param context  pos环境类
	 */
	public IRequestPosFunction(Context context)
	{
		
		this.sysContext = context;
		// One EptokFunction per instance, so every request on this object shares its device state
		// until requestCloseDevice.
		eptokClass =  new EptokFunction(context);
	}

	@Override
	public void requestCloseDevice() {
			this.eptokClass.destroyDeviceController();	
	}

	@Override
	public void requestDeviceInfo(int intPosType, int intTimeOut) {

		// Neither intPosType nor intTimeOut is passed on; the device info call takes no arguments.
		this.eptokClass.getMEDeviceInfo();
	}

	/**
	 * 密钥下载调该功能
	 */
	@Override
	public void requestPosSignUp(int intPosType,int intKeyIndex,String strChipCode,String strEncData,int intTimeOut) {
		
		
		// Only the key index and the encrypted key data are forwarded; the chip code, device type
		// and timeout are not used.
		this.eptokClass.loadWorkKey(intKeyIndex, strEncData);
		
		
		
	}

	@Override
	public void requestCardSwiper(int intPosType,byte[] bytArrRandom, String strTradeCash, int intTimeOut) {

		eptokClass.getSwipCard(intPosType, bytArrRandom, strTradeCash, intTimeOut);
	
	}

	@Override
	public void requestGetCardCode(int intPosType, int intTimeOut) {
		
		this.eptokClass.getPlainCard(intTimeOut);
		
	}

	@Override
	public void requestMacDataEnc(byte[] bytArrRandom, byte[] bytArrMacData,
			int intTimeOut) {
		
		// The timeout is not forwarded.
		this.eptokClass.doMacDataEnc(bytArrRandom, bytArrMacData);
	}

	@Override
	public void requestPrintData(String[] strArrPrintContent, int intTimeOut) {
		
		// The timeout is not forwarded.
		this.eptokClass.printData(strArrPrintContent);
		 
	}

	@Override
	public void emvUpdateParam(int intPosType, int intParamType,
			byte[] byteICParam,int intTimeout) {
		
		
		// Only the parameter type and its bytes go on; the device type and timeout are dropped.
		this.eptokClass.updateParam(intParamType, byteICParam);
	}

	@Override
	public void emvStart(int intPosType, int intTransType, String strAuthorizedAmount, String strOtherAmount,
			String strDate, String strTime, boolean blnIsStdPBOC, int intTimeOut) {
	
			// Unlike most requests here, every argument is passed through unchanged.
			this.eptokClass.emvStart(intPosType, intTransType, strAuthorizedAmount, strOtherAmount, strDate, strTime, blnIsStdPBOC, intTimeOut);
	}

	@Override
	public void emvOnlineDataProcess(int intPosType, String strField55,
			int intTimeOut) {
		this.eptokClass.emvOnlineDataProcess(intPosType, strField55, intTimeOut);
	}

	@Override
	public void emvStop() {
	
		this.eptokClass.emvStop();
	}

    @Override
    public void getEncPin(String strCardCode) {
       this.eptokClass.getEncPin(strCardCode);
    }

    @Override
    public void cancelCheckCard() {
        this.eptokClass.cancelCheckCard();
    }

    @Override
    public void setCallBack(ICallBackPosInteface callBack) {
        this.ICallBack = callBack;
        // The callback is stored first and then handed on, so both this object and the
        // EptokFunction hold the same callback.
        this.eptokClass.setCallBackFunction(ICallBack);	
    }

    @Override
    public void startScan(long timeout,
                          TimeUnit timeunit,
                          ScannerListener listener){
        this.eptokClass.startScan(timeout,timeunit,listener);
    }
    @Override
    public void stopScan(){
        this.eptokClass.stopScan();
    }

}
