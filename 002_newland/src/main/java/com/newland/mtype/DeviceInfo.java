/*
 * Declares the read-only facts that Device.getDeviceInfo returns about a terminal: identity
 * strings such as serial numbers and UDID, firmware, boot and application versions, and the
 * product id both as a DeviceType and as raw bytes. It also covers boolean capability flags for
 * card reading, printing, display and interfaces, and whether each kind of key has been loaded.
 * Every method takes no arguments, so callers can read these values in any order.
 */
package com.newland.mtype;

/**
 * DeviceInfo,device信息类,获取device中存储的信息,和设备绑定在一起,保证绝对一致.
 */
public interface DeviceInfo {
    /**
     * getSN,获取设备内部的唯一SN号,此号码和设备一一对应,是UID的传入参数
     */
    String getSN();

    /**
     * isFactoryModel,是否为工厂模式
     */
    boolean isFactoryModel();

    /**
     * getFirmwareVer,获取设备固件版本号
     */
    String getFirmwareVer();

    /**
     * getUdid,获取UDID号
     */
    String getUdid();

    /**
     * getAppVer,获取Application版本号
     */
    String getAppVer();

    /**
     * getCSN,获取终端厂商客户自定义设备唯一序列号
     */
    String getCSN();

    /**
     * getKSN,获取密钥KSN(R40).
     */
    String getKSN();

    /**
     * getPID,获取设备pid
     */
    DeviceType getPID();

    /**
     * 返回PID对应的字节数组
     */
    byte[] getPIDNums();

    /**
     * getVID,获取设备vid
     */
    String getVID();

    /**
     * getCustomSN,获取客户自定设备唯一序列号
     */
    String getCustomSN();

    /**
     * getBootVersion,获取设备Boot固件版本号
     */
    String getBootVersion();

    /**
     * 是否支持音频模块(R301BT)
     */
    public boolean isSupportAudio();

    /**
     * 是否支持蓝牙模块(R301BT)
     */
    public boolean isSupportBlueTooth();

    /**
     * 是否支持USB接口(R301BT)
     */
    public boolean isSupportUSB();

    /**
     * 是否支持脱机功能
     */
    public boolean isSupportOffLine();

    /**
     * 是否支持刷卡
     */
    public boolean isSupportMagCard();

    /**
     * 是否支持插IC卡
     */
    public boolean isSupportICCard();

    /**
     * 是否支持非接触
     */
    public boolean isSupportQuickPass();

    /**
     * 是否支持打印机
     */
    public boolean isSupportPrint();

    /**
     * 是否支持LCD
     */
    public boolean isSupportLCD();

    /**
     * The four key-status queries below return only a boolean per key kind. They tell a caller
     * whether such a key is present, not which slot or index holds it.
     */
    public boolean isMainkeyLoaded(); //设备是否已经灌装主密钥

    public boolean isWorkingkeyLoaded(); //设备是否已经灌装工作密钥

    public boolean isDUKPTkeyLoaded(); //设备是否已经灌装DUKPT密钥

    public boolean isAESkeyLoaded(); //设备是否已经灌装AES密钥
}
