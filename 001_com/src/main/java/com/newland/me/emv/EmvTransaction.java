package com.newland.me.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

/**
 * EMV交易上下文：每一步随执行指令下发给读卡器的参数，打包为TLV
 */
public class EmvTransaction extends AbstractEmvPackage {
    /** 授权金额，以分为单位的数字串 */
    @EmvTagDefined(tag = 0x9F02)
    private String amount;
    /** 其它金额 */
    @EmvTagDefined(tag = 0x9F03)
    private String otherAmount;
    /** 交易类型 */
    @EmvTagDefined(tag = 0x9C)
    private Integer transType;
    /** 介质：0接触IC卡，1非接卡 */
    @EmvTagDefined(tag = 0xDF70)
    private Integer mediaType;
    /** 流程类型：1 EMV/PBOC，6 qPBOC，10 读PBOC日志 */
    @EmvTagDefined(tag = 0xDF71)
    private Integer flowType;
    /** 步骤：0应用选择，1读卡，4持卡人验证，6行为分析，8确认 */
    @EmvTagDefined(tag = 0xDF72)
    private Integer step;
    /** 是否支持联机PIN */
    @EmvTagDefined(tag = 0xDF73)
    private Boolean supportOnlinePin;
    /** 联机PIN配置 */
    @EmvTagDefined(tag = 0xDF74)
    private byte[] pinConfig;
    /** 应用选择状态，1为已选定 */
    @EmvTagDefined(tag = 0xDF76)
    private Integer selectStatus;
    /** 选定的AID */
    @EmvTagDefined(tag = 0xDF78)
    private byte[] selectedAid;
    /** 多应用选择标志 */
    @EmvTagDefined(tag = 0xDF79)
    private Byte multiAppSelectFlag;
    /** 要求返回的标签列表 */
    @EmvTagDefined(tag = 0xDF35)
    private byte[] contextTags;
    /** 定制参数 */
    @EmvTagDefined(tag = 0xDF1D)
    private byte[] customParams;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    /**
     * 当前步骤，未设置时为-1
     */
    public int getStep() {
        return step == null ? -1 : step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSupportOnlinePin(boolean supportOnlinePin) {
        this.supportOnlinePin = supportOnlinePin;
    }

    public void setPinConfig(byte[] pinConfig) {
        this.pinConfig = pinConfig;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public void setSelectedAid(byte[] selectedAid) {
        this.selectedAid = selectedAid;
    }

    public void setMultiAppSelectFlag(byte multiAppSelectFlag) {
        this.multiAppSelectFlag = multiAppSelectFlag;
    }

    public void setContextTags(byte[] contextTags) {
        this.contextTags = contextTags;
    }

    public void setCustomParams(byte[] customParams) {
        this.customParams = customParams;
    }
}
