/*
 * Gathers the command and reply codes, the status codes and the text flags used to talk to a
 * controller, plus an _LRC helper. Every byte-array constant here is null. The constructor and
 * _LRC both throw a RuntimeException, so only the int and String constants hold values that can be
 * used.
 */
package android.newland;

public class K21ControllerCmd {
	// 开启交易
	public final static byte[] START_TRANS = null;
	// 结束交易
	public final static byte[] END_TRANS = null;
	// 取消命令
	public final static byte[] CMD_CANCEL = null;
	// 开始交易成功
	public final static byte[] START_TRANS_SUCCESS = null;
	// 结束交易成功
	public final static byte[] END_TRANS_SUCCESS = null;
	// 取消命令成功
	public final static byte[] CMD_CANCEL_SUCCESS = null;
	// 设备忙
	public final static byte[] K21_BUSY = null;
	// 读取成功
	public final static byte[] CMD_READ_SUCCESS = null;
	// app 关闭socket 通知智能控制器
	public final static byte[] CMD_APP_SOCKET_CLOSE = null;
	// 读取智能控制器的按键
	public final static byte[] CMD_READ_POS_KEY = null;
	/**
	 * These two have no comment of their own. Like the arrays around them they are null, so
	 * reading their length or their elements throws NullPointerException.
	 */
	public static final byte[] CMD_POS_SLEEP = null;
	public static final byte[] CMD_POS_WAKEUP = null;
	// 请求应答
	public final static byte[] CMD_INQUIRE = null;
	// 设备正常
	public final static byte[] K21_NORMAL = null;
	// 设备异常
	public final static byte[] K21_ABNORMAL = null;
	// 设备有异常，不能操作
	public final static byte[] K21_SAFE_TIGGER = null;
	// 取消命令
	public final static byte[] CMD_CANCEL_BUF = null;
	// 客户机开启交易了。
	public final static byte[] K21_TRANS_BUSY = null;
	// 客户机开启交易了，但是还没有超时
	public final static byte[] START_TRANS_ALREADY = null;
	// 客户机关闭交易了
	public final static byte[] END_TRANS_ALREADY = null;
	// 交易超时失败
	public final static byte[] TRANS_TIMEOUT_FAIL = null;
	// 读取卡失败
	public final static byte[] CMD_DATA_ERR = null;

	/**
	 * The status values run from -2 up to 0, so a test such as status < DEVICE_NORMAL is true for
	 * both SECURITY_ATTACK and DEVICE_ABNORMALITY.
	 */
	public final static int SECURITY_ATTACK = -2;
	public final static int DEVICE_ABNORMALITY = -1;
	public final static int DEVICE_NORMAL = 0;

	/**
	 * These are neither final nor initialised, so they start at 0 and any code can reassign them
	 * for every user of the class.
	 */
	public static int MPOS_LEN_OFFSET;
	public static int MPOS_CMD_OFFSET;

	public final static String FLAG_MPOS = "MPOS";
	public final static String FLAG_CMD_CANCEL = "CANCEL";
	public final static String FLAG_NDK = "NDK";
	public final static String NDK_SLEEP = "S";
	public final static String NDK_WAKEUP = "W";

	public K21ControllerCmd() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * It takes a buffer and returns one byte, but for any input, null included, it throws a
	 * RuntimeException.
	 */
	public static byte _LRC(byte[] byBuff) {
		throw new RuntimeException("Stub!");
	}
}
