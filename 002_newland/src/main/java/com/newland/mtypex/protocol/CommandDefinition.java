package com.newland.mtypex.protocol;

import com.newland.mtypex.command.CommandResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令定义：指令码与应答类
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CommandDefinition {
	byte[] code();

	Class<? extends CommandResponse> response();
}
