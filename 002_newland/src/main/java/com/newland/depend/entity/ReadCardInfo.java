/*
 * Request object passed to PosManager.startReadCard that gathers the options for one card read. It
 * carries the encryption scheme and key indexes, which tags to return in cipher or plain form,
 * prompt text and timeout, and the allowed card entry types. It also carries the amount and
 * cashback, the forced-online and application-selection flags, display content and a processing
 * code. It only holds these values and checks none of them.
 */
package com.newland.depend.entity;

import com.newland.depend.enums.DataEncryptTypeEnum;
import com.newland.mtype.module.common.cardreader.OpenCardType;

import java.math.BigDecimal;
import java.util.List;

public class ReadCardInfo {

    private DataEncryptTypeEnum type;
    private boolean isEncrypt;
    private int wkIndex;
    private int pkIndex;
    private List<Integer> cipherTag;
    private List<Integer> plainTag;
    private String text;
    private int timeout;
    private OpenCardType[] openCardType;
    private BigDecimal amount;
    private BigDecimal cashback;
    private boolean forceOnline;
    private boolean isEFSupportAppsel;
    private String strDisplayContent;
    private int processingCode;

    public DataEncryptTypeEnum getType() {
        return type;
    }

    public void setType(DataEncryptTypeEnum type) {
        this.type = type;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public int getWkIndex() {
        return wkIndex;
    }

    public void setWkIndex(int wkIndex) {
        this.wkIndex =wkIndex;
    }

    public int getPkIndex() {
        return pkIndex;
    }

    public void setPkIndex(int pkIndex) {
        this.pkIndex =pkIndex;
    }

    /**
     * Both tag lists are stored by reference and are null until set.
     */
    public List<Integer> getCipherTag() {
        return cipherTag;
    }

    public void setCipherTag(List<Integer> cipherTag) {
        this.cipherTag = cipherTag;
    }

    public List<Integer> getPlainTag() {
        return plainTag;
    }

    public void setPlainTag(List<Integer> plainTag) {
        this.plainTag = plainTag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The card type array is stored by reference, so later edits to the caller's array show
     * through here.
     */
    public OpenCardType[] getOpenCardType() {
        return openCardType;
    }

    public void setOpenCardType(OpenCardType[] openCardType) {
        this.openCardType =openCardType;
    }

    /**
     * The amount field is reached only through getAmout/setAmout. Amounts are BigDecimal, so a
     * value such as 12.30 keeps its exact scale of 2.
     */
    public BigDecimal getAmout(){
        return amount;
    }

    public void setAmout(BigDecimal amout){
        this.amount = amout;
    }

    /**
     * getDisplayContent and setDisplayContent back strDisplayContent. text is a separate field
     * with its own accessors.
     */
    public String getDisplayContent(){return  strDisplayContent;}

    public  BigDecimal getCashback(){return  cashback;}
    public  void setCashback(BigDecimal cashback){
        this.cashback = cashback;
    }
    public boolean isForceOnline(){return  forceOnline;}
    public void setForceOnline (boolean forceOnline){this.forceOnline = forceOnline;}
    public boolean isEFSupportAppsel(){return isEFSupportAppsel;}
    public void setEFSupportAppsel(boolean EFSupportAppsel){this.isEFSupportAppsel = EFSupportAppsel;}
    public void setDisplayContent(String displayContent){this.strDisplayContent = displayContent;}
    public void setProcessingCode(int processcode){this.processingCode = processcode;}
    public int getProcessingCode(){return processingCode;}
}
