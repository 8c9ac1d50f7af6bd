/*
 * Plain mutable holder for what a card read returns: track data, card number, sequence number,
 * expiry date, ICC data in plain and encrypted form, KSN values, a PIN block and a result code. It
 * has no logic of its own. PosManagerDelegate.onReadCardSucc hands one to the caller. Every field
 * reads null, or 0 for cardType, until its setter runs.
 */
package com.newland.depend.entity;

public class CardInfoEntity {

    /**
     * ksn
     */
    private byte[] ksn;
    /**
     * 仅当pininput时有意义
     */
    private byte[] pinKSN;
    /**
     * 1磁道解密数据
     */
    private byte[] strTrack1;
    /**
     * 2磁道解密数据
     */
    private byte[] strTrack2;
    /**
     * 3磁道解密数据
     */
    private byte[] strTrack3;
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 序列号
     */
    private String panSeqNo;
    /**
     * 过期日期
     */
    private String expiryDate;
    /**
     * 刷卡方式
     */
    private int cardType;
    /**
     * icc数据
     */
    private byte[] iccDataPlain;
    /**
     * icc密文数据
     */
    private byte[] iccDataEncrypt;

    /**
     * 执行状态
     */
    private Integer executeRslt;


    /**
     * getPinKSN/setPinKSN and getPinKsn/setPinKsn further down all read and write the same pinKSN
     * field, so a value set through either pair is returned by both getters.
     */
    public byte[] getPinKSN() {
        return pinKSN;
    }

    public void setPinKSN(byte[] pinKSN) {
        this.pinKSN = pinKSN;
    }

    /**
     * executeRslt is a boxed Integer, so it reads null until set; the primitive cardType reads 0
     * instead.
     */
    public Integer getExecuteRslt() {
        return executeRslt;
    }

    public void setExecuteRslt(Integer executeRslt) {
        this.executeRslt = executeRslt;
    }

    /**
     * pinBlock
     */
    private byte[] pinBlock;

    /**
     * Array getters and setters pass the reference through without copying. Changing an array
     * after setting or getting it therefore changes what this object holds.
     */
    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public byte[] getPinKsn() {
        return pinKSN;
    }

    public void setPinKsn(byte[] pinKSN) {
        this.pinKSN = pinKSN;
    }

    public byte[] getStrTrack1() {
        return strTrack1;
    }

    public void setStrTrack1(byte[] strTrack1) {
        this.strTrack1 = strTrack1;
    }

    public byte[] getStrTrack2() {
        return strTrack2;
    }

    public void setStrTrack2(byte[] strTrack2) {
        this.strTrack2 = strTrack2;
    }

    public byte[] getStrTrack3() {
        return strTrack3;
    }

    public void setStrTrack3(byte[] strTrack3) {
        this.strTrack3 = strTrack3;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPanSeqNo() {
        return panSeqNo;
    }

    public void setPanSeqNo(String panSeqNo) {
        this.panSeqNo = panSeqNo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public byte[] getIccDataPlain() {
        return iccDataPlain;
    }

    public void setIccDataPlain(byte[] iccDataPlain) {
        this.iccDataPlain = iccDataPlain;
    }

    public byte[] getIccDataEncrypt() {
        return iccDataEncrypt;
    }

    public void setIccDataEncrypt(byte[] iccDataEncrypt) {
        this.iccDataEncrypt = iccDataEncrypt;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }
}
