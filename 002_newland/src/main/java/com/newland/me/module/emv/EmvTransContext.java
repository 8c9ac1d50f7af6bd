package com.newland.me.module.emv;

import com.newland.me.emv.EmvTransaction;
import com.newland.mtype.module.common.emv.EmvTagDefined;

/**
 * EMV交易上下文，同 {@link EmvTransaction}；二代内核请求PIN输入时，另带回PIN输入结果
 */
public class EmvTransContext extends EmvTransaction {
    /** PIN输入结果：0已输入，其它为取消或失败 */
    @EmvTagDefined(tag = 0xDF7A)
    private Integer pinResult;
    /** 持卡人输入的明文PIN */
    @EmvTagDefined(tag = 0xDF7B)
    private byte[] pin;

    /**
     * 要求返回的标签列表，同 {@link #setContextTags(byte[])}
     */
    public void setTagList(byte[] tagList) {
        setContextTags(tagList);
    }

    public void setPinResult(int pinResult, byte[] pin) {
        this.pinResult = pinResult;
        this.pin = pin;
    }
}
