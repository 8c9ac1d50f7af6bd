package com.newland.depend;

import android.bluetooth.BluetoothDevice;

import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInformation;
import com.newland.depend.enums.CARD_STATE;
import com.newland.mtype.module.common.emv.AIDConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Pos操作回调接口
 */
public interface PosManagerDelegate {

    /**
     * 扫描蓝牙回调
     *
     * @param device
     */
    void onScannerResult(BluetoothDevice device);

    /**
     * 扫描结束回调
     *
     * @param list
     */
    void discoverComplete(ArrayList<BluetoothDevice> list);

    /**
     * 连接设备成功
     */
    void onConnectSucc();

    /**
     * 连接超时
     */
    void onConnectTimeOut();

    /**
     * 设备断开连接
     */
    void onDeviceDisconnect();

    /**
     * 获取设备信息成功
     *
     * @param info
     */
    void onGetDeviceInfo(DeviceInformation info);

    /**
     * 获取设备时间成功
     *
     * @param dateTime 设备时间
     */
    void onGetDateTimeSucc(String dateTime);

    /**
     * 设置设备时间成功
     */
    void onSetDateTimeSucc();

    /**
     * 设置参数成功
     */
    void onSetParamSucc();

    /**
     * 获取参数成功
     *
     * @param param
     */
    void onGetParamSucc(byte[] param);

    /**
     * 加载主密钥成功
     */
    void onLoadMainKeySucc();

    /**
     * 加载工作密钥成功
     */
    void onLoadWorkingKeySucc();

    /**
     * 加载ipek成功
     */
    void onLoadIPEKSucc();

    /**
     * 添加Aid成功
     */
    void onAddAIDSucc();

    /**
     * 添加公钥成功
     */
    void onAddCAPKSucc();

    /**
     * 获取AidList成功
     *
     * @param list
     */
    void onGetAIDListSucc(List<AIDConfig> list);

    /**
     * 清除AID成功
     */
    void onClearAIDsSucc();

    /**
     * 清除公钥成功
     */
    void onClearCAPKSucc();

    /**
     * 显示消息成功
     */
    void onShowMessageSucc();

    /**
     * 清除屏幕成功
     */
    void onClearScreenSucc();

    /**
     * 鸣叫蜂鸣器成功
     */
    void onCallBuzzerSucc();

    /**
     * 指示灯指令成功
     */
    void onOperateLightSucc();


    /**
     * 取消交易成功
     */
    void onCancelTradeSucc();


    /**
     * 当有多个程序在设备中有相同的入口点时被调用
     *
     * @param aidList
     */
    void requestSelectApplication(byte[] aidList);

    /**
     * 读卡成功
     *
     * @param entity
     */
    void onReadCardSucc(CardInfoEntity entity);

    /**
     * 输入密码完成
     *
     * @param encrypPin
     * @param ksn
     */
    void onInputPinCompleted(byte[] encrypPin, byte[] ksn);

    /**
     * 二次发卡成功
     *
     * @param rslt
     * @param cardInfo
     */
    void onSecondIssuance(int rslt, byte[] cardInfo);

    /**
     * mac计算成功
     *
     * @param random
     * @param outMacBlock
     */
    void onGetMACSucc(byte[] random, byte[] outMacBlock);

    /**
     * 更新进度
     *
     * @param per
     */
    void onUpdateFirmwareProcess(float per);

    /**
     * 更新成功
     */
    void onUpdateFirmwareSucc();

    /**
     * 设置参数回调
     */
    void onSetTerminalParamsSucc();

    /**
     * 收到错误码
     */
    void onReceiveErrorCode(int errCode, String errMsg);

    /**
     * 更新ksn回调
     */
    void onIncreaseKsnSucc();

    /**
     * 卡片状态查询
     */
    void onCheckCardStateSucc(CARD_STATE state);


    /**
     * 语言类型设置成功
     */
    void onSetLanguageTypeSucc();


    /**
     * 加载公钥成功
     */
    void onLoadpublickeySucc();

    /**
     * 获取传输会话密钥
     */
    void onGetTransportSessionKey(String mainkeynumber, String keycvv);
}
