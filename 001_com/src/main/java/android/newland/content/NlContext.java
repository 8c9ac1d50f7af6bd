/*
 * Holds string names for the device and settings services. The class is abstract and its
 * constructor throws a RuntimeException, so only the static constants are usable.
 */
package android.newland.content;

public abstract class NlContext {
	/**
	* K21_SERVICE操作设备操作
	*/
	public static final String K21_SERVICE = "k21_service";
	public static final String UART3_SERVICE = "uart3_service";
	public static final String ANALOG_SERIAL_SERVICE = "AnalogSerial_service";
	/**
	* For {@link android.newland.SettingsManager} 操作系统设置使用的接口。
	*/
	public static final String SETTINGS_MANAGER_SERVICE = "settingsManagerService";

	public NlContext() {
		throw new RuntimeException("Stub!");
	}
}
