package com.newland.depend.enums;

/**
 * The AID kind passed to addAID; ALL applies to both the contact and the contactless interface.
 */
public enum  MediaTypeEnum {

    ALL,//AID类型全部
    CONTACT,//AID类型接触
    CONTACTLESS//AID类型非接
}
