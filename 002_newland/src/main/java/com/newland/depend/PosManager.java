package com.newland.depend;

import android.content.Context;

import com.newland.depend.entity.ReadCardInfo;
import com.newland.depend.enums.MediaTypeEnum;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.util.Date;

/**
 * Pos操作类公用接口
 */
public interface PosManager {

    /**
     * Results of every call on this interface come back through the delegate passed here, not
     * through return values; most methods are void and report success or an error code
     * asynchronously.
     */
    PosManager sharedInstance(Context context, PosManagerDelegate delegate);

    /**
     * 扫描蓝牙设备<br/>
     * 单位为s
     *
     * @param timeOut
     */
    void scanBlueDevice(int timeOut);

    /**
     * 停止扫描
     */
    void stopScanning();

    /**
     * 连接蓝牙设备<br/>
     * 单位为s
     *
     * @param timeOut
     */
    void connectDeviceByBluetooth(int timeOut, String address);

    /**
     * 连接USB设备
     */
    void connectDeviceByUSB();

    /**
     * 断开连接
     */
    void disconnectDevice();

    /**
     * 获取设备信息
     */
    void getDeviceInfo();

    /**
     * 设备是否连接
     */
    boolean isConnected();

    /**
     * 获取设备时间
     */
    void getDeviceDateTime();

    /**
     * 设置设备时间
     */
    void setDeviceDateTime(Date date);

    /**
     * @param type
     * @param point
     */
    void setParam(int type, byte[] point);

    /**
     * @param type
     */
    void getParam(int type);

    /**
     * 加载主密钥
     *
     * @param keyIndex
     * @param keyLen
     * @param keyData
     * @param checkData
     */
    void loadMainKey(int keyIndex, int keyLen, byte[] keyData, byte[] checkData);

    /**
     * 加载工作密钥
     *
     * @param type       工作密钥类型
     * @param keyIndex   主密钥索引
     * @param keyData    密文工作密钥明文
     * @param checkValue 校验值
     * @keyVersion keyVersion
     */
    void loadWorkingKey(WorkingKeyType type, int keyIndex, byte[] keyData, byte[] checkValue, int keyVersion);

    /**
     * 加载IPEK
     *
     * @param keyIndex   主密钥索引
     * @param keyData    密文工作密钥明文
     * @param ksnData    ksnData
     * @param checkValue 校验值
     * @keyVersion keyVersion
     */
    void loadIpek(int keyIndex, byte[] keyData, byte[] ksnData, byte[] checkValue, int keyVersion);

    /**
     * 添加AID
     *
     * @param meidiaType AID类型
     * @param aids       AID值
     */
    void addAID(MediaTypeEnum meidiaType, String aids);

    /**
     * 清除AID
     */
    void clearAIDs();

    /**
     * 添加公钥
     *
     * @param capks 公钥值
     */
    void addCAPublicKey(String capks);

    /**
     * 获取Aid集合
     */
    void getAIDInfoList();

    /**
     * 清除公钥
     */
    void clearCAPKs();


    /**
     * 清空屏幕
     */
    void clearScreen();

    /**
     * 显示指定时间消息
     *
     * @param content    显示的文本内容
     * @param times      显示的时长，单位为秒。传0表示一直显示
     */
    void showMessageWithinTime(String content, int times);

    /**
     * 鸣叫蜂鸣器
     *
     * @param times      蜂鸣时间，单位s, 为0时立即返回成功。
     * @param freq       蜂鸣频率，单位hz，0时使用默认频率(5000).
     * @param startDelay 程序发命令开始蜂鸣的时间，单位毫秒. 为0时立即蜂鸣
     * @param endDelay   设备执行完命令的延时时间，单位毫秒. 为0时立即返回
     */
    void callBuzzer(int times, int freq, int startDelay, int endDelay);

    /**
     * 操作指示灯
     *
     * @LightIndex      需要操作的灯，从主电源开始从0开始计数。 其中0：红色，1：绿色，2：蓝色
     * @flashTime  闪灯的时长
     * @stard      持续时间，0xFF表示一直开灯或者关灯
     * @op         0:表示灭灯，1:表示开灯，2:表示闪灯，index为0则为通信灯，为1则为保留灯（对应SupportLightCount个数）
     */
    void operateLight(String lightIndex, int flashTime, int stard, int op);

    /*---------------------------交易------------------------------------------*/

    /**
     * 取消交易
     */
    void cancelTrade();

    /**
     * 联机交易
     */
    void startReadCard(ReadCardInfo readCardInfo);

    /**
     * 选择应用
     */
    void addSelectApplication(byte[] application);

    /**
     * 开始输入密码
     *
     * @param manageType
     * @param keyIndex
     * @param amount
     * @param minLength
     * @param maxLength
     * @param timeout
     */
    void startPinInput(PinManageType manageType, int keyIndex, String amount, int minLength, String maxLength, String timeout);

    /**
     * 二次发卡
     *
     * @param acctNo 账号
     */
    void secondIssuance(String acctNo);

    /**
     * 计算mac
     *
     * @param macType    mac 类型
     * @param keyIndex   keyIndex
     * @param data       数据
     * @param macAlgorithm mac 算法
     */
    public void calculateMAC(PinManageType macType, int keyIndex, byte[] data,
                             MacAlgorithm macAlgorithm);

    /**
     * 当设备处于下载模式时调用
     *
     * @param filePath 然后使用此方法来更新BOOT和APP镜像
     */
    void updateFirmware(String filePath);

    /**
     * 重置AID CAPK 以及终端参数，过程中请不要断开设备连接
     */
    void setTerminalParams(TerminalConfig terminalParams);

    /**
     * 更新KSN
     *
     * @param offlineTransNum
     */
    void increaseKSN(int offlineTransNum);


    /**
     * 设置语言类型
     */
    void setLanguageTpye(String languageTpye);

}
