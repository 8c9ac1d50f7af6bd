/*
 * Declares hidden install and uninstall calls behind a Context constructor. The constructor and
 * both methods throw a RuntimeException.
 */
package android.newland.app;

import android.content.Context;

public class AppManager {

	 public AppManager(Context context) {
		 throw new RuntimeException("Stub!");
	 }

	 /**
	  * 隐藏式安装应用程序接口
	  * @param installpath 安装包路径
	  */
	 public void installAPP(String installpath) {
		 throw new RuntimeException("Stub!");
	 }

	 /**
	  * 隐藏式卸载应用程序接口
	  * @param PackageName 卸载应用程序的包名
	  */
	 public void uninstallHide(String PackageName) {
		 throw new RuntimeException("Stub!");
	 }
}
