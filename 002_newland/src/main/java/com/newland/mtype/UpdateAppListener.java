package com.newland.mtype;

/**
 * 固件更新进度监听
 */
public interface UpdateAppListener {
	void onDownloadStart(long total);

	void onUpdateProgress(long percent, long bytes);

	void onDownloadComplete();

	void onDownloadError(String message, Exception e);
}
