package android.newland;

import android.os.Handler;

public class SettingsManager {
	/**
	 * DEBUG is a compile-time true constant, so code guarded by it is always compiled in.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Calls are made through the given ISettingsManager. Together with the Handler, it must come
	 * from the caller.
	 */
	public SettingsManager(ISettingsManager iService, Handler handler) {
		throw new RuntimeException("Stub!");
	}

	public boolean setScreenBrightness(int value) {
		throw new RuntimeException("Stub!");
	}

	public int getScreenBrightness() {
		throw new RuntimeException("Stub!");
	}

	public boolean setScreenTimeout(int timeout) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 开启android应用防毁机制。
	 * @return
	 */
	public boolean setAllApkVerifyEnable() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 关闭android应用防毁机制，安全性降低。
	 * @return
	 */
	public boolean setAllApkVerifyDisable() {
		// Per the doc, disabling verification lowers security, so pair this with
		// setAllApkVerifyEnable afterwards.
		throw new RuntimeException("Stub!");
	}

	/**
	 * 设置输入法，输入的字符串是有包名组成，包名+".+类名前缀"
	 * @param pkgName
	 * @return 设置成功true，否则false
	 */
	public boolean setDefaultInputMethod(String pkgName) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 为产线定制的接口类，不能在其他地方使用 应用程序需要和设备在同级目录
	 * @param topPackageName
	 */
	public void setLauncher(String topPackageName) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 为产线定制的接口类，不能在其他地方使用
	 * @param prd_result 产测结果集
	 * @param prd_key
	 * @param prd_len
	 * @return 0 if ok
	 */
	public int setProductPara(String prd_result, String prd_key, int prd_len) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 为产线定制的接口类，不能在其他地方使用
	 * @param prd_key
	 * @param prd_len
	 */
	public String getProductPara(String prd_key, int prd_len) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 为产线定制的接口类，不能在其他地方使用 sendKeyEvent 功能简介：模拟系统的按键操作，可以传递任意的系统按键指令。 keyCode
	 * 为系统指定操作的按键。
	 */
	public void sendKeyEvent(String devInputPath, int keyCode) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * setSettingAppDispley(int input) 功能简介：初始化导航栏中的系统应用程序设置 参数 input 为系统提供的传参接口。
	 */
	public void setSettingAppDispley(int input) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * setSettingStorageDispley(int input) 功能简介：初始化导航栏中的系统应用程序设置 参数 input 为系统提供的传参接口。
	 */
	public void setSettingStorageDispley(int input) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * setSettingHomeDispley(int input) 功能简介：初始化导航栏中的系统应用程序设置 参数 input 为系统提供的传参接口。
	 */
	public void setSettingHomeDispley(int input) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * setSettingVpnDispley(int input) 功能简介：初始化导航栏中的系统应用程序设置 参数 input 为系统提供的传参接口。
	 */
	public void setSettingVpnDispley(int input) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * setSettingPrivacyDispley(int input) 功能简介：初始化导航栏中的系统应用程序设置 参数 input 为系统提供的传参接口。
	 */
	public void setSettingPrivacyDispley(int input) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 该方法用于通过用户设置控制电池图标下是否显示百分比
	 * 参数：是否显示百分比boolean 默认是 false: 不显示百分比
	 */
	public void setShowBatteryPercent(boolean b) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * 该方法检测用户设置是否显示百分比，默认返回 false， 不显示
	 */
	public boolean isShowBatteryPercent() {
		throw new RuntimeException("Stub!");
	}
}
