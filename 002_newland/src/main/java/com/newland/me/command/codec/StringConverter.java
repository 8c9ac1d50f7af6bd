package com.newland.me.command.codec;

import com.newland.me.protocol.codec.StringCodec;

/**
 * ASCII字符串，同 {@link StringCodec}
 */
public class StringConverter extends StringCodec {
}
