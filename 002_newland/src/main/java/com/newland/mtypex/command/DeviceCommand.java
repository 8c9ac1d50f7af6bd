package com.newland.mtypex.command;

/**
 * 设备指令，以其应答类型为参数
 *
 * @param <R> 应答类型
 */
public interface DeviceCommand<R extends CommandResponse> {
	/** 2字节指令码 */
	byte[] getCode();

	/** 按字段注解编码的指令数据 */
	byte[] encode();

	/** 把应答数据解成应答对象 */
	R decode(byte[] payload);
}
