package com.newland.mobjack_me11;

import android.content.Context;

import com.lormeza.driver.LormeZaController;
import com.newland.mobjack_me11.inner.LormeZaReader;

/**
 * Base of the audio-jack reader; one shared instance lives in the static field and is handed out
 * by newInstance.
 */
public abstract class MobileMSR {

	/**
	 * 当前SDK版本号
	 */
	public static final String NLMSR_SDK_VERSION = "3.2.1_ME11";
	/**
	 * 错误码，值为-1，表示错误、异常
	 * */
	public static final int ERROR = -1;

	public static final int ERROR_FAIL_TO_START = -2;

	public static final int ERROR_FAIL_TO_GET_KSN = -3;

	/**
	 * 功能介绍：判断读卡器是否已经插到手机
	 * <p>
	 * @return true 为插入 false 未插入
	 */
	public abstract boolean isDevicePresent();

	public abstract  LormeZaController.LormeZaControllerState getLormeZaState();

	public abstract  void startLormeZa();

	public  abstract  void stopLormeZa();

	// stop the reader and drop the shared instance
	public  void deleteLormeZa(){
		stopLormeZa();
		// Clearing the field makes the next newInstance build a fresh reader with the context it
		// is given.
		instance = null;
	}

	public abstract boolean detectDeviceChange();

	public abstract void setDetectDeviceChange(boolean detect);


	/**
	 * newInstance calls equals on this value, so a subclass it hands out must return a non-null
	 * listener.
	 */
	protected  LormeZaController.LormeZaStateChangedListener getDelegate(){ return  null;}

	protected void setDelegate(LormeZaController.LormeZaStateChangedListener lormeZaStateChangedListener){}

	public abstract void setPackageLenth(int packageLenth);

	public abstract boolean sendCommand(byte[] command);

	private static volatile MobileMSR instance = null;


	/**
	 *  Returns the shared reader, creating it on first use; a different
	 *  listener stops the reader and replaces the current one.
	 */
	public static MobileMSR newInstance(Context context,
										LormeZaController.LormeZaStateChangedListener lormeZaStateChangedListener) {
		if (instance == null) {
			synchronized (MobileMSR.class) {
				// Checked again under the lock so two threads racing on first use create only one
				// reader.
				if (instance == null) {
					instance = new LormeZaReader(context,lormeZaStateChangedListener);
				}
			}
		}
		else {
			// Once an instance exists the context argument is ignored; a different listener stops
			// the running reader before it is swapped in.
			if( !instance.getDelegate().equals(lormeZaStateChangedListener)){
				instance.stopLormeZa();
				instance.setDelegate(lormeZaStateChangedListener);
			}
		}

		return instance;
	}

}
