package com.newland.mtype.module.common.emv;

/**
 * Emv东稽z查结果回调接口
 */
public interface EmvControllerListener {

	/**
	 * 最终选择应用回调
	 * 
	 * @param transInfo
	 * @throws Exception
	 */
	void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo transInfo) throws Exception;

	/**
	 * 持卡人确认金额以及等待网络联机结果
	 * 
	 * @param transInfo
	 * @throws Exception
	 */
	void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo transInfo) throws Exception;

	/**
	 * 持卡人输入明文PIN
	 * 
	 * @param transInfo
	 * @throws Exception
	 */
	void onRequestPinEntry(EmvTransController emvController, EmvTransInfo transInfo) throws Exception;

	/**
	 * 联机处理接口
	 * 
	 * @param transInfo
	 * @throws Exception
	 */
	void onRequestOnline(EmvTransController emvController, EmvTransInfo transInfo) throws Exception;

	/**
	 * emv结束
	 * 
	 * @param isOnline
	 * @param transInfo
	 * @throws Exception
	 */
	void onEmvFinished(boolean isOnline, EmvTransInfo transInfo) throws Exception;

	/**
	 * 取消磁条
	 * @param transInfo
	 * @throws Exception
	 */
	void onFallback(EmvTransInfo transInfo) throws Exception;

	/**
	 * 错误回调
	 * @param e
	 */
	void onError(EmvTransController emvController, Exception e);

	/**
	 * 选择Aid完成后回调接口
	 * @param isOnline
	 * @param transInfo
	 * @throws Exception
	 */
	default void onRequestEmvAidFinished(boolean isOnline, EmvTransInfo transInfo) throws Exception {
	}

}
