package android.newland;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * As an IInterface, every call may cross a process boundary, which is why each method declares
 * RemoteException.
 */
public interface ISettingsManager extends IInterface {

	/**
	 * 修改默认的屏幕休眠时间接口。
	 * @param timeout 设置的时间，单位 ：ms。60000 = 1min。
	 * @return 设置的时间值大于系统确定的默认值，返回true，否则为false。
	 * @throws RemoteException
	 */
	boolean setScreenTimeout(int timeout) throws RemoteException;

	/**
	 * 修改屏幕亮度值接口。
	 * @param brightness 可以设置的范围是 [0,255]
	 * @return 设置成功返回true，否则返回false。
	 * @throws RemoteException
	 */
	boolean setScreenBrightness(int brightness) throws RemoteException;

	/**
	 * 屏幕亮度值的读取接口。
	 * @return 当前的设备屏幕的亮度值，值范围为[0，255]。
	 * @throws RemoteException
	 */
	int getScreenBrightness() throws RemoteException;

	/**
	 * 关闭应用安装验证。
	 * @return 操作成功返回true，被系统安全机制阻挡时返回false。
	 * @throws RemoteException
	 */
	boolean setAllApkVerifyDisable() throws RemoteException;

	/**
	 * 开启应用安装验证。
	 * @return 操作成功返回true，被系统安全机制阻挡时返回false。
	 * @throws RemoteException
	 */
	boolean setAllApkVerifyEnable() throws RemoteException;

	/**
	 * 设置系统默认输入法接口。
	 * @param inputMethod 参数 默认输入法的参数的前缀为包名。package + "/" + class 共同组成。
	 * @return 是否设置成功，true成功，失败为false。
	 * @throws RemoteException
	 */
	boolean setDefaultInputMethod(String inputMethod) throws RemoteException;

	/**
	 * 设置桌面应用接口。
	 * @param packageName 桌面应用的包名
	 * @throws RemoteException
	 */
	void setLauncher(String packageName) throws RemoteException;

	/**
	 * 设置导航栏App按钮是否显示的接口。
	 * @param input 参数有四个 分别是：ALL('a'), ESPECIALPRIVACY('b'), FORBIDSETAPP('c'), HIDINGSETTINGS('d')。
	 *	通过连续判断参数来判定设置项显示在导航栏中。
	 * @throws RemoteException
	 */
	void setSettingAppDispley(int input) throws RemoteException;

	/**
	 * 置设置导航栏的存储按钮是否显示的接口。
	 * @param input 参数有四个 分别是：ALL('a'), ESPECIALPRIVACY('b'), FORBIDSETAPP('c'), HIDINGSETTINGS('d')。
	 *	通过连续判断参数来判定设置项显示在导航栏中。
	 * @throws RemoteException
	 */
	void setSettingStorageDispley(int input) throws RemoteException;

	/**
	 * 设置导航栏的Home按钮是否显示的接口。
	 * @param input 参数有四个 分别是：ALL('a'), ESPECIALPRIVACY('b'), FORBIDSETAPP('c'), HIDINGSETTINGS('d')。
	 *	通过连续判断参数来判定设置项显示在导航栏中。
	 * @throws RemoteException
	 */
	void setSettingHomeDispley(int input) throws RemoteException;

	/**
	 * 设置导航栏的VPN设置项按钮是否显示的接口。
	 * @param input 参数有四个 分别是：ALL('a'), ESPECIALPRIVACY('b'), FORBIDSETAPP('c'), HIDINGSETTINGS('d')。
	 *	通过连续判断参数来判定设置项显示在导航栏中。
	 * @throws RemoteException
	 */
	void setSettingVpnDispley(int input) throws RemoteException;

	/**
	 * 设置导航栏的隐私按钮是否显示的接口。
	 * @param input 参数有四个 分别是：ALL('a'), ESPECIALPRIVACY('b'), FORBIDSETAPP('c'), HIDINGSETTINGS('d')。
	 *	通过连续判断参数来判定设置项显示在导航栏中。
	 * @throws RemoteException
	 */
	void setSettingPrivacyDispley(int input) throws RemoteException;

	/**
	 * sendKeyEvent 功能简介：模拟系统的按键操作，可以传递任意的系统按键指令。
	 * @param device 输入设备
	 * @param keyCode 为系统指定操作的按键。
	 * @throws RemoteException
	 */
	void sendKeyEvent(String device, int keyCode) throws RemoteException;

	/**
	 * 该方法用于通过用户设置控制电池图标下是否显示百分比
	 * 参数：是否显示百分比boolean 默认是 false: 不显示百分比
	 * @param b
	 * @throws RemoteException
	 */
	void setShowBatteryPercent(boolean b) throws RemoteException;

	/**
	 * 该方法检测用户设置是否显示百分比，默认返回 false， 不显示
	 * @return
	 * @throws RemoteException
	 */
	boolean isShowBatteryPercent() throws RemoteException;
}
