/*
 * Names four key roles: main, data encryption, PIN input and MAC.
 */
package com.newland.depend.enums;

public enum KeyTypeEnum {

    /**
     * MAIN
     */
    MAIN,
    /**
     * DATAENCRYPT
     */
    DATAENCRYPT,
    /**
     * PININPUT
     */
    PININPUT,
    /**
     * MAC
     */
    MAC;
}
