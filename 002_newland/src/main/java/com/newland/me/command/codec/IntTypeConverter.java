package com.newland.me.command.codec;

import com.newland.me.protocol.codec.IntegerCodec;

/**
 * 整数，用于2字节定长字段，同 {@link IntegerCodec}
 */
public class IntTypeConverter extends IntegerCodec {
}
