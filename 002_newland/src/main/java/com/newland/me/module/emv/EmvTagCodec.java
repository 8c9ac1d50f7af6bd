package com.newland.me.module.emv;

import java.util.Set;

/**
 * 标签列表编码，同 {@link EmvModuleImpl#encodeTags(Set)}
 */
class EmvTagCodec {

    static byte[] encodeTags(Set<Integer> tags) {
        return EmvModuleImpl.encodeTags(tags);
    }
}
