/*
 * Holds the fields of one qPBOC start request, each bound to an EMV tag through the EmvTagDefined
 * annotation. QpbocModule fills a fresh instance for each start and passes it to the plain or
 * encrypted start command.
 */
package com.newland.me.module.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class QpbocPackage extends AbstractEmvPackage {

    //交易金额
    @EmvTagDefined(tag = 0x9f02)
    private String amount;
    /**
     * Remaining amount in minor units as a decimal string; QpbocModule sets it only when that
     * amount is positive.
     */
    @EmvTagDefined(tag = 0x9f03)
    private String otherAmount;
    @EmvTagDefined(tag = 0x9c)
    private int transType;
    @EmvTagDefined(tag = 0xdf7c)
    private int cardType;
    /**
     * Encoded tag list that QpbocModule builds once and shares across all packages.
     */
    @EmvTagDefined(tag = 0xdf35)
    private byte[] tagList;
    //流程类型
    @EmvTagDefined(tag = 0xdf71)
    private int flowType;
    /**
     * Online PIN payload; only buildPackage sets it, and only when a PIN config exists.
     */
    @EmvTagDefined(tag = 0xdf74)
    private byte[] pinConfigData;
    /**
     * Set to an empty array when the caller asks for online processing with a final result;
     * otherwise it is left null.
     */
    @EmvTagDefined(tag = 0x9f66)
    private byte[] transQualifiers;
    /**
     * QpbocModule never sets this field or sessionData, so both keep their defaults unless other
     * callers use the setters.
     */
    @EmvTagDefined(tag = 0xdf1a)
    private int encryptMode;
    @EmvTagDefined(tag = 0xdf1b)
    private byte[] sessionData;
    /**
     * Custom params copied from the module, kept as the same array reference.
     */
    @EmvTagDefined(tag = 0xdf1d)
    private byte[] customParams;

    public byte[] getCustomParams() {
        return customParams;
    }

    public void setCustomParams(byte[] customParams) {
        this.customParams = customParams;
    }

    public byte[] getPinConfigData() {
        return pinConfigData;
    }

    public void setPinConfigData(byte[] pinConfigData) {
        this.pinConfigData = pinConfigData;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public byte[] getSessionData() {
        return sessionData;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setSessionData(byte[] sessionData) {
        this.sessionData = sessionData;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public byte[] getTagList() {
        return tagList;
    }

    public void setTagList(byte[] tagList) {
        this.tagList = tagList;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public byte[] getTransQualifiers() {
        return transQualifiers;
    }

    public void setTransQualifiers(byte[] transQualifiers) {
        this.transQualifiers = transQualifiers;
    }
}
