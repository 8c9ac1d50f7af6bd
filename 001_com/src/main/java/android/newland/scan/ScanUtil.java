package android.newland.scan;

import android.content.Context;

public class ScanUtil {
	/**
	 * SUCCESS is 1 and FAULT is 0. Do not test the init result as if 0 meant success.
	 */
	public static final int SUCCESS = 1;
	public static final int FAULT = 0;
	/** default scan out time ms */
	public static final int DEFAULT_SCAN_TIME = 3000;
	/** one-time scan mode */
	public static final int MODE_ONCE = 1;
	/** Continuous scan mode */
	public static final int MODE_CONTINUALLY = 2;
	/** Scan as needed */
	public static final int MODE_MANUALLY = 0;
	/** Float window off */
	public static final int FOCUS_OFF = 0;
	/** Float window reading */
	public static final int FOCUS_READING = 1;
	/** Float window on */
	public static final int FOCUS_ON = 2;
	/** The default continuous scan interval is 1 second interval */
	public static final int CONTINUOUS_GAP_TIME = 1000;
	/** The default number of consecutive scans is 10*/
	public static final int CONTINUOUS_COUNT = 10;

	public ScanUtil(Context context) {
		throw new RuntimeException("Stub!");
	}

	/**
	 * Initialize the scan engine
	 * @param scanMode Scan mode default: MODE_ONCE
	 *		 MODE_ONCE:One-time scan mode
	 *		 MODE_CONTINUALLY:Continuous scan mode
	 *		 MODE_MANUALLY:Scan as needed
	 * @param sleepTime Scan timeout default: 3000 ms
	 * @param float_focus Scan floating window default: FOCUS_READING
	 *		 FOCUS_OFF:Float window off
	 *		 FOCUS_READING:Float window reading
	 *		 FOCUS_ON:Float window on
	 * @param beep Scan the prompt sound default: true
	 * @return SUCCESS initialization is successful
	 * 		FAULT initialization failed
	 */
	public int init(int scanMode,int sleepTime,int float_focus,boolean beep) {
		// The argument order is mode, timeout, focus, beep. Three of them are ints, so a
		// misordered call still compiles.
		throw new RuntimeException("Stub!");
	}
	/**
	 * Initialize the scan engine
	 * @return SUCCESS initialization is successful
	 * 		FAULT initialization failed
	 */
	public int init() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * Both arguments are ints, most likely in ms like the other timings. Keep their order, because
	 * the compiler cannot catch a swap.
	 */
	public int setModeContinuous(int intervalTime, int waitTime) {
		throw new RuntimeException("Stub!");
	}
	/**
	 * <<For the second integration, it is strongly recommended that the overall SDK should not use this method>>
	 * Start scan
	 * @return scanner data
	 */
	public synchronized Object doScan() {
		// The method is synchronized, so concurrent callers on the same instance run one at a
		// time. Its Object result must be cast by the caller.
		throw new RuntimeException("Stub!");
	}
	/**
	 * Force to stop scanning
	 * All scan modes take effect
	 */
	public void stopScan() {
		// The doc says this stops scanning in every mode, including continuous mode.
		throw new RuntimeException("Stub!");
	}
	/**
	 * Release scan engine resources
	 * Call this method when the pause and exit sub-interface
	 */
	public void relese() {
		// Call relese when leaving the screen, so that the scan engine is freed.
		throw new RuntimeException("Stub!");
	}
}
