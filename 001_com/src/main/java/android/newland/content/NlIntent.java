/*
 * Defines broadcast action strings for install and uninstall results. Most come in a plain form
 * and a matching form ending in _HIDE. The constructor throws a RuntimeException, so only the
 * constants are meant to be used.
 */
package android.newland.content;

/**
 * Each constant is a full action string, and intent filters and action checks match these values
 * exactly. Changing a value therefore breaks any receiver still registered on the old string.
 * ACTION_VIEW_HIDE and ACTION_DELETE_HIDE put a dot before HIDE, while the result actions use an
 * underscore.
 */
public class NlIntent {
	
	/** 隐藏后台安装应用程序的广播action*/
	public static final String ACTION_VIEW_HIDE 							= "android.intent.action.VIEW.HIDE";
	/** 安装应用程序的广播action*/
	public static final String ACTION_INSTALL_APP							= "android.intent.action.INSTALL_APK";
	/** 隐藏后台安装应用程序的广播action*/
	public static final String ACTION_INSTALL_APP_HIDE						= "android.intent.action.INSTALL_APK_HIDE";
	/** 安装包解析失败的广播action*/
	public static final String ACTION_INSTALL_FAILED_INVALID_APK			= "android.intent.action.INSTALL_FAILED_INVALID_APK";
	/** 安装权限不足，安装失败的广播action*/
	public static final String ACTION_INSTALL_APK_PERMISSION_FAILED			= "android.intent.action.INSTALL_APK_PERMISSION_FAILED";
	/** 安装成功的广播action*/
	public static final String ACTION_PACKAGE_SUCCESS						= "android.intent.action.PACKAGE_SUCCESS";
	/** 安装失败的广播action*/
	public static final String ACTION_PACKAGE_FAIL							= "android.intent.action.PACKAGE_FAIL";
	
	/** 隐藏安装包解析失败的广播action*/
	public static final String ACTION_INSTALL_FAILED_INVALID_APK_HIDE		= 
																			"android.intent.action.INSTALL_FAILED_INVALID_APK_HIDE";
	/** 隐藏安装权限不足，安装失败的广播action*/
	public static final String ACTION_INSTALL_APK_PERMISSION_FAILED_HIDE	= 
																			"android.intent.action.INSTALL_APK_PERMISSION_FAILED_HIDE";
	/** 隐藏安装成功的广播action*/
	public static final String ACTION_PACKAGE_SUCCESS_HIDE					= "android.intent.action.PACKAGE_SUCCESS_HIDE";
	/** 隐藏安装失败的广播action*/
	public static final String ACTION_PACKAGE_FAIL_HIDE						= "android.intent.action.PACKAGE_FAIL_HIDE";
	
	/**隐藏卸载应用程序*/
	public static final String ACTION_DELETE_HIDE							= "android.intent.action.DELETE.HIDE";
	/**后台卸载应用程序*/
	public static final String ACTION_DELETE_APP							= "android.intent.action.DELETE_APP";
	/**
	 * This constant has no comment of its own. Its string differs from ACTION_DELETE_APP only by
	 * the _HIDE suffix, which follows the same plain and _HIDE pairing as the other actions.
	 */
	public static final String ACTION_DELETE_APP_HIDE						= "android.intent.action.DELETE_APP_HIDE";
	/**卸载时，无此应用程序*/
	public static final String ACTION_DELETE_APP_NOT_FOUND					= "android.intent.action.DELETE_APP_NOT_FOUND";
	/**卸载时，权限不足，不能卸载指定应用程序*/
	public static final String ACTION_DELETE_NOT_PERMISSION				= "android.intent.action.DELETE_NOT_PERMISSION ";
	/**卸载应用程序成功*/
	public static final String ACTION_DELETE_SUCCESS						= "android.intent.action.DELETE_SUCCESS";
	/**卸载应用程序失败*/
	public static final String ACTION_DELETE_FAIL							= "android.intent.action.DELETE_FAIL";
	
	/**隐藏卸载时，无此应用程序*/
	public static final String ACTION_DELETE_APP_NOT_FOUND_HIDE			= "android.intent.action.DELETE_APP_NOT_FOUND_HIDE";
	/**隐藏卸载时，权限不足，不能卸载指定应用程序*/
	public static final String ACTION_DELETE_NOT_PERMISSION_HIDE			= "android.intent.action.DELETE_NOT_PERMISSION_HIDE";
	/**隐藏卸载应用程序成功*/
	public static final String ACTION_DELETE_SUCCESS_HIDE					= "android.intent.action.DELETE_SUCCESS_HIDE";
	/**隐藏卸载应用程序失败*/
	public static final String ACTION_DELETE_FAIL_HIDE						= "android.intent.action.DELETE_FAIL_HIDE";

	/**
	 * Creating an instance throws a RuntimeException, so refer to the constants through the class.
	 */
	public NlIntent() {
		throw new RuntimeException("Stub!");
	}
}
