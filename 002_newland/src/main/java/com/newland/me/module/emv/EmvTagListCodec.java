package com.newland.me.module.emv;

import java.util.Set;

/**
 * 标签列表编码，同 {@link EmvTagCodec#encodeTags(Set)}
 */
class EmvTagListCodec extends EmvTagCodec {

    static byte[] encode(Set<Integer> tags) {
        return encodeTags(tags);
    }
}
