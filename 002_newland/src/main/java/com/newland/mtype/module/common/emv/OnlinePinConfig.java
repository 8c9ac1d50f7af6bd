package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * 联机PIN配置：EMV流程中由读卡器按此配置输入联机密码
 */
public class OnlinePinConfig {
	private final WorkingKey workingKey;
	private final PinManageType pinManageType;
	private final int inputMaxLen;
	private final byte[] pinPadding;
	private final boolean enterEnabled;
	private final int timeout;
	private final String displayContent;

	/**
	 * @param workingKey PIN工作密钥，不能为null
	 * @param pinManageType 密钥管理方式
	 * @param inputMaxLen 最大输入长度
	 * @param pinPadding 10字节填充，null为全0
	 * @param enterEnabled 是否允许直接按确认（不输密码）
	 * @param timeout 输入超时，秒
	 * @param displayContent 提示文字，不能为null
	 */
	public OnlinePinConfig(WorkingKey workingKey, PinManageType pinManageType, int inputMaxLen, byte[] pinPadding,
			boolean enterEnabled, int timeout, String displayContent) {
		this.workingKey = workingKey;
		this.pinManageType = pinManageType;
		this.inputMaxLen = inputMaxLen;
		this.pinPadding = pinPadding;
		this.enterEnabled = enterEnabled;
		this.timeout = timeout;
		this.displayContent = displayContent;
	}

	public WorkingKey getWorkingKey() {
		return workingKey;
	}

	public PinManageType getPinManageType() {
		return pinManageType;
	}

	public int getInputMaxLen() {
		return inputMaxLen;
	}

	public byte[] getPinPadding() {
		return pinPadding;
	}

	public boolean isEnterEnabled() {
		return enterEnabled;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getDisplayContent() {
		return displayContent;
	}
}
