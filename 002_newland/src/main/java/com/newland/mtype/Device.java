package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.tlv.TLVPackage;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Device,设备,实现此接口的device才能参与到设备构造框架的信息查询和模块加载中.<br>
 */
public interface Device {
    /**
     * getDeviceInfo,获取设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * getDeviceState,获取设备状态
     */
    DeviceState getDeviceState();

    /**
     * 读取设备当前的日期时间(R40)
     */
    public Date getDeviceDate();

    /**
     * 设置设备的日期时间(R40)
     */
    public void setDeviceDate(Date date);

    /**
     * 设置电子签名的参数(R40).
     */
    public void setDeviceParams(TLVPackage tlvPackage);

    /**
     * 读取电子签名的参数(R40).
     *
     * @param paramIds 可以传入0或者更多参数,当前支持:2,3,4,5,6,9,10,13,14,15,22,6E,71.
     */
    public TLVPackage getDeviceParams(int... paramIds);

    /**
     * 返回支持的模块
     */
    public ModuleType[] getSupportStandardModule();


    /**
     * getStandardModule,根据类型加载对应模块,如果设备中不支持此类型模块,则返回null
     */
    public Module getStandardModule(ModuleType moduleType);

    /**
     * getSupportExModule,返回支持的扩展模块
     */
    public String[] getSupportExModule();

    /**
     * getExModule,根据模块名加载扩展模块,如果设备不支持对应模块,则返回null
     */
    public Module getExModule(String moduleName);


    /**
     * destroy,销毁当前device实例,释放资源
     */
    void destroy();

    /**
     * isAlive,判断设备是否存活
     * <p/>
     * 当device存活时,notice:
     * <p/>
     * 这不代表他是联通的(比如bluetoothDevice),但他肯定可用.<br>
     * 只要异常没有上抛,即应一直返回true
     */
    boolean isAlive();

    /**
     * 重置中间件
     */
    void reset();

    /**
     * 取消当前正在执行的服务
     */
    void cancelCurrentExecute();

    /**
     * 休眠（会关闭所有功能，lcd，电机）
     */
    void sleep();

    /**
     * 关机(调用后需要重连设备)
     */
    void shutdown();

    /**
     * 重启 (调用后需要重连设备)
     */
    void reboot();


    /**
     * updateApp,通过数据流更新设备上的App
     */
    void updateApp(InputStream stream);

    /**
     * updateApp 支持RT101 ROM包更新
     */
    void updateApp(File file, UpdateAppListener listener);

    /**
     * updateApp 从文件的指定位置起续传更新设备上的App
     *
     * @param position 已传到设备的字节数，从此位置继续
     */
    default void updateApp(File file, UpdateAppListener listener, int position) {
        throw new UnsupportedOperationException("not support this method!");
    }


    /**
     * updateFirmware,通过数据流更新设备固件
     */
    void updateFirmware(InputStream stream);

    /**
     * 接口功能：根据指定的App URL链接，更新设备上的App，整个流程将由安全中间件内部处理(连网状态方可使用)
     *
     * @param context   必须为Activity Context
     * @param appUrl    app对应的URL完整路径
     * @param appUpdate 设备更新事件通知,实时返回更新的状态信息与对应信息的更新进度
     */
    public void updateApp(Context context, String appUrl, UpdateAppListener appUpdate);

    /**
     * 接口功能：根据指定的zip文件的url链接，更新设备上的App(包括固件和app)，整个流程将由安全中间件内部处理(连网状态方可使用)
     *
     * @param context   必须为Activity Context
     * @param appZipUrl zip包的URL完整路径
     * @param appUpdate 设备更新事件通知,实时返回更新的状态信息与对应信息的更新进度
     */
    public void updateAppforzip(Context context, String appZipUrl, UpdateAppListener appUpdate);

    /**
     * 通信测试
     *
     * @param data 数据
     * @return 是否测试成功
     */
    boolean echo(byte[] data);

    /**
     * 获取初始化设备对象(通用于蓝牙设备)
     *
     * @return 初始化设备对象
     */
    Object getBundle();

    /**
     * 初始化设备对象(通用于蓝牙设备)
     *
     * @param bundle 初始化设备对象
     */
    void setBundle(Object bundle);

    /**
     * 设备设置产品序列号
     *
     * @param csn 产品序列号
     */
    void setCSN(String csn);

    /**
     * 获取设备电池信息
     */
    public BatteryInfoResult getBatteryInfo();

    /**
     * 设置设备的节能时间
     *
     * @param idletime 单位：秒
     */
    public void setDeviceEnergySavingTime(int idletime, int sleeptime, int poweroff);
}
