package com.newland.mtypex.protocol;

import com.newland.mtypex.codec.FieldCodec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令或应答的一个字段：按index顺序编码；fixedLength大于0时为定长，否则前置2字节BCD长度
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CommandField {
	String description();

	int index();

	int maxLength();

	int fixedLength() default -1;

	Class<? extends FieldCodec> codec();
}
