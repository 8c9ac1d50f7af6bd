package com.newland.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.eptok.EptokFunction;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.util.concurrent.TimeUnit;

/**
 * Controller for a card terminal. init must supply the connection parameters before connect, and
 * destroy releases what init set up.
 */
public interface DeviceController {

    /**
     * The listener is told when the connection closes.
     */
    public void init(Context context,
            String providerName,DeviceConnParams connParams,DeviceEventListener<ConnectionCloseEvent> listener);
    
    public void destroy();

    public void connect() throws Exception;

    public void disConnect();

    /**
     * 下载工作密钥
     * 
     * @param workingKeyIndex
     *            索引
     * @param type
     *            工作密钥类型
     * @param sessionKeyEnvelope
     *            密钥密文
     * @param sessionKeyCheck
     *            密钥校验值
     */
    public void updateWorkingKey(int workingKeyIndex, WorkingKeyType type,
            byte[] sessionKeyEnvelope, byte[] sessionKeyCheck);
    /**
     * Same arguments as updateWorkingKey, for the me15 variant.
     */
    public void updateWorkingKey4me15(int workingKeyIndex, WorkingKeyType type,
            byte[] sessionKeyEnvelope, byte[] sessionKeyCheck);
    /**
     * 刷卡（带加密） 描述：启动刷卡，结果通过回调返回
     * 
     * @param cardInfoEnum
     * @param unpredictableNumber
     *            动态密钥（MAC密钥）
     * @param timeout
     * @param unit
     * @param callback
     */
    public void swipCard(String cardInfoEnum, byte[] unpredictableNumber,
            long timeout, TimeUnit unit, SwipCallback callback);

    /**
     * 刷卡（不带加密）（同步）
     * 
     * @param cardInfoEnum
     * @param timeout
     * @param unit
     * @return swipResult
     */
    public SwipResult swipCardForPlain(String cardInfoEnum, long timeout,
            TimeUnit unit);

    /**
     * 标准密码输入
     * 
     * @param message
     * @param acceptLength
     *            可接受密码长度
     * @param confirm
     * @return 密码输入结果
     */
    public PinInputEvent startPininput(String message, int acceptLength,
            String confirm);

    /**
     * Shows text on the device screen; showMessageWithinTime limits how long it stays.
     */
    public void showMessage(String message);
    
    public void showMessageWithinTime(String message,int time);

    public void clearScreen();

    /**
     * 设备信息 描述：取得ME设备信息，固件版本等。
     */
    public DeviceInfo getDeviceInfo();

    /**
     * reset设备 描述：重启设备。
     */
    public void reset();

    /**
     * Current link state as reported by DeviceManager.
     */
    public DeviceManager.DeviceConnState getDeviceConnState();

    /**
     * Raw parameter write keyed by type; getParam reads back by the same type.
     */
    public void setParam(int type, byte[] value);

    public byte[] getParam(int type);
    
    /**
     * Asynchronous variant: the result arrives through the listener instead of the return value.
     */
    public void startPininput(String message, int acceptLength,
            String confirm,DeviceEventListener<PinInputEvent> listener);

    /**
     * 获取设备的连接参数信息
     */
    public DeviceConnParams getDeviceConnParams();

    /**
     * 打印图片
     * 
     * @param direct
     * @param bitmap
     *            Bitmap
     */
    public void printBitMap(int direct, Bitmap bitmap);

    /**
     * 打印字符串
     * 
     * @param str
     *            String 打印字符串
     */
    public void printString(String str);

    /**
     * Printer state, for checking before a print.
     */
    public PrinterStatus getPrintStatus();

    
    /**
     * 上一次执行的状态码
     */
    public String getStatetCode();
    
    /**
     * 数据加密
     */
    public byte[] encrypt(WorkingKey workingKey, byte[] data);
    
    /**
     * 计算mac
     */
    public MacResult caculateMac(WorkingKey workingKey, byte[] data);
    
    /**
     * Blocking plain-text PIN entry within min to max digits. It throws InterruptedException if
     * the waiting thread is interrupted.
     */
    public String inputPlainPwd(String cardNo, String message, int min, int max,
             long time) throws InterruptedException;

	/**
	 * Amounts are passed as strings, exactly as the caller formats them.
	 */
	public void emvTransStart(String strAuthorizedAmount,
			String strOtherAmount, long timeout);
	
	public void addAid(byte[] aid);
	
	/**
	 * Registers one public key with its checksum and expiry (YYYYMMDD); the arguments form one record,
	 * in the order EptokFunction.updateParam passes them.
	 */
	public void addCapk(byte[] rid, byte[] modul, byte[] checksum, byte[]exponent, String expiry, int index);

	/**
	 * Result of the most recent swipe kept by the controller.
	 */
	public SwipResult getCurrentSwipResult();
	
	/**
	 * Sets the EptokFunction that later results are reported to.
	 */
	public void SetCurrentCaller(EptokFunction caller);
	
	/**
	 * Continues an EMV transaction with the data returned online; it must follow emvTransStart.
	 */
	public void emvSecondAuth(String onlineData);
	
	/**
	 * Ends the EMV flow started by emvTransStart.
	 */
	public void emvStop();
}
