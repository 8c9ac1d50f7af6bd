/*
 * Declares the operations a K21 keyboard module adds to PinInput: PIN entry that reports through
 * an event listener, loading and deleting keys by index, MAC calculation and loading random
 * keyboard parameters.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * k21键盘模块功能接口
 */
public interface K21Pininput extends PinInput{
	/**
	 * Returns nothing, so input results reach the caller only through the listener, which is typed
	 * on K21PininutEvent; timing is given both as a byte array and as a long with its TimeUnit.
	 */
	void startStandardPinInput(String amount, WorkingKey pinKey,
							   KeyManageType pinKeyManagerType,
							   AccountInputType accountInputType,
							   String accountNumber,
							   int maxpinlength,
							   byte[] timeouts,
							   byte[] inputStyle,
							   PinConfirmType pinConfirmType,
							   long timeout,
							   TimeUnit unit,
							   KeySoundParams keySoundParams,
							   PeripheralMonitor[] peripheralsToMonitor,
							   DeviceEventListener<K21PininutEvent> listener);
	/**
	 * The encrypted working key is addressed by both a master key index and a working key index,
	 * with a separate check value passed alongside.
	 */
	byte[] loadWorkingKey(KeyWorkingMode keyWorkingMode, WorkingKeyType workingKeyType,
                          int masterKeyIndex, int workingKeyIndex, byte[] encryptedWorkongKey,
                          byte[] checkValue);
	MacResult calcMac(MacAlgorithm macAlgorithm,
			KeyManageType macKeyManagerType, WorkingKey macKey, byte[] data, byte[] initVector);
	/**
	 * Reports its outcome as a boolean rather than through an exception.
	 */
	boolean deleteMainKey(int masterKeyIndex);
	boolean deleteWorkingKey(WorkingKeyType workingKeyType,int workingKeyIndex);
	boolean deleteKeyStore();

	//针对k21键盘的loadRandomKeyboard()历史接口，保留以兼容
	@Deprecated
	byte[] loadRandomKeyboard(byte[] keyboardRandomData);

	/**
	 * 下载随机键盘参数
	 */
	byte[] loadRandomKeyboard(KeyboardRandom param);
}
