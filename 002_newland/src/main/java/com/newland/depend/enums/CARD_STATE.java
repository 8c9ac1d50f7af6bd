package com.newland.depend.enums;

/**
 * 卡片状态枚举
 */
public enum CARD_STATE {
    /**
     * Result reported through onCheckCardStateSucc; NO_CARD covers the case where neither card
     * kind is present.
     */
    NO_CARD,   //无卡
    IC_CARD,//IC卡
    RF_CARD  //射频卡

}
