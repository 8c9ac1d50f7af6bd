package android.newland.os;

/**
 * Information about the current build.
 */
public class NlBuild {
	/** Value used for when a build property is unknown. */
	public static final String UNKNOWN = "unknown";

	/**
	 * Constructing this class throws, so use only its static fields.
	 */
	public NlBuild() {
		throw new RuntimeException("Stub!");
	}

	/**
	 * Information about this build.
	 */
	public static class VERSION {
		/**********************************************************************************
		 * @description 适用于升级工具获取设备硬件和基础app_main版本的接口
		 **********************************************************************************/
		public static final String NL_FIRMWARE  = null;
		/**
		 * @description 获取硬件ID
		 **/
		public static final String NL_HARDWARE_ID  = null;

		
		/**
		 * @description 获取机器型号
		 **/
		public static final String MODEL  		= null;

		/**
		 * @description 获取bootloader版本
		 **/
		public static final String BOOTLOADER_VERSION  		= null;

		/**
		 * All VERSION fields are null here, so treat them as possibly null before calling string
		 * methods on them.
		 */
		public VERSION() {
			throw new RuntimeException("Stub!");
		}
	}
}
