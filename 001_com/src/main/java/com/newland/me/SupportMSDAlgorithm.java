/*
 * Maps exact model name strings to MSDAlgorithm settings, each built from a KeyManageType and two
 * integers. A static initializer fills the table once when the class loads, and afterwards
 * getMSDAlgorithm only reads it. Lookups do no trimming or case folding, so a name must match a
 * key exactly.
 */
package com.newland.me;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;

import java.util.HashMap;
import java.util.Map;

public class SupportMSDAlgorithm {

    /**
     * Only the static block writes to this map. Callers get back the shared MSDAlgorithm instances
     * stored here, not copies.
     */
    private final static Map<String, MSDAlgorithm> algorithmMapping = new HashMap<String, MSDAlgorithm>();

    static {
        // Most entries use MKSK key management, and every entry passes 0 as the third constructor
        // argument.
        algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 0, 0));
        algorithmMapping.put("BY_FUIOU_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 0, 0));
        algorithmMapping.put("BY_UNIONPAY_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 1, 0));
        algorithmMapping.put("BY_MINIPAY_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 2, 0));
        algorithmMapping.put("BY_ICARDPAY_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 3, 0));
        algorithmMapping.put("BY_ALLINPAY_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 4, 0));
        algorithmMapping.put("BY_QDONE_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 5, 0));
        algorithmMapping.put("BY_99BILL_MODEL", new MSDAlgorithm(KeyManageType.DUKPT, 6, 0));
        algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 7, 0));
        algorithmMapping.put("BY_HEFU_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 8, 0));
        algorithmMapping.put("BY_HANDPAY_MODEL", new MSDAlgorithm(KeyManageType.FIXED, 9, 0));
        algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new MSDAlgorithm(KeyManageType.FIXED, 10, 0));
        algorithmMapping.put("BY_GUOTONGFY_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 11, 0));
        algorithmMapping.put("BY_DIANYIN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 12, 0));
        algorithmMapping.put("BY_HANXIN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 13, 0));
        algorithmMapping.put("BY_YIFUBAO_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 14, 0));
        algorithmMapping.put("BY_EPTOK_MODEL", new MSDAlgorithm(KeyManageType.FIXED, 14, 0));
        algorithmMapping.put("BY_SHENGJU_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 15, 0));
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 16, 0));
        algorithmMapping.put("BY_EPTOK_MODEL2", new MSDAlgorithm(KeyManageType.FIXED, 17, 0));
        algorithmMapping.put("BY_TONGYIN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 23, 0));
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 24, 0));
        algorithmMapping.put("BY_NONGXIN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 25, 0));
        algorithmMapping.put("BY_TENGFUTONG_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 26, 0));
        // This key was already put twice above. HashMap.put overwrites the value, so this last
        // put, with 27 as the second argument, is what lookups return for it.
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 27, 0));
        algorithmMapping.put("BY_YOUEN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 28, 0));
        algorithmMapping.put("BY_RUIYIN_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 29, 0));
        algorithmMapping.put("BY_LDYS_MODEL", new MSDAlgorithm(KeyManageType.MKSK, 33, 0));
    }

    /**
     * Returns the stored instance on an exact key match, or null for an unknown name. A null model
     * also yields null, because HashMap allows a null key and none is stored.
     */
    public static MSDAlgorithm getMSDAlgorithm(String model) {
        return algorithmMapping.get(model);
    }
}
