/*
 * Names the encryption scheme that a ReadCardInfo request picks through its type field.
 */
package com.newland.depend.enums;

public enum DataEncryptTypeEnum {

    /**
     * MKSK
     */
    MKSK,
    /**
     * DUKPT
     */
    DUKPT;
}
