package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/**
 * EMV交易控制器：启动交易，并在 {@link EmvControllerListener} 的回调中推进流程
 */
public interface EmvTransController {

	/**
	 * 启动EMV流程
	 *
	 * @param transType 交易类型（9C）
	 * @param flowType 流程类型，如1为EMV/PBOC，10为读PBOC日志
	 * @param amount 授权金额
	 * @param isOnlinePin 是否支持联机PIN
	 */
	void startEmv(int transType, int flowType, BigDecimal amount, boolean isOnlinePin);

	/**
	 * 启动EMV流程，其它金额大于0时交易类型为4，否则为0
	 */
	void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean isOnlinePin);

	void startEmv(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean isOnlinePin);

	/**
	 * 只执行应用选择，完成后回调 {@link EmvControllerListener#onRequestEmvAidFinished}
	 */
	void getEmvAID(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean isOnlinePin);

	/**
	 * 送入明文PIN输入结果
	 */
	void sendPinInputResult(int result, byte[] pin);

	/**
	 * 确认（继续）或拒绝当前交易
	 */
	void transferConfirm(boolean confirm);

	/**
	 * 以联机应答做二次授权，返回结果交易信息
	 */
	EmvTransInfo secondIssuance(SecondIssuanceRequest request);

	/**
	 * 选定应用后继续流程
	 */
	void selectApplication(byte[] aid);

	void cancelEmv();

	/**
	 * @param isApproved 结束时是否按同意处理
	 */
	void cancelEmv(boolean isApproved);

	/**
	 * 读取当前交易的数据
	 */
	EmvTransInfo getTransferInfo(Set<Integer> tags);

	/**
	 * 读取卡片账户信息
	 */
	EmvCardInfo getCardInfo(Set<Integer> tags);
}
