package com.newland.me.module.emv;

import com.newland.me.emv.EmvTransaction;

/**
 * EMV交易上下文，同 {@link EmvTransaction}
 */
public class EmvTransContext extends EmvTransaction {

    /**
     * 要求返回的标签列表，同 {@link #setContextTags(byte[])}
     */
    public void setTagList(byte[] tagList) {
        setContextTags(tagList);
    }
}
