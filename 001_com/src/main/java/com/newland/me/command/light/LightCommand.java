package com.newland.me.command.light;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 操作指示灯，指令码0x25 0x01。请求：1字节灯号（0红、1绿、2蓝）、1字节操作（0灭、1亮、2闪）、2字节闪灯时长、
 * 1字节持续时间（0xFF为一直保持）；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x25, (byte) 0x01}, response = LightCommand.Response.class)
public class LightCommand extends AbstractCommand<LightCommand.Response> {
	@CommandField(description = "灯号", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int light;

	@CommandField(description = "操作", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int operation;

	@CommandField(description = "闪灯时长", index = 2, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int flashTime;

	@CommandField(description = "持续时间，0xFF为一直保持", index = 3, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int duration;

	public LightCommand(int light, int operation, int flashTime, int duration) {
		this.light = light;
		this.operation = operation;
		this.flashTime = flashTime;
		this.duration = duration;
	}

	@ResponseDefinition
	public static class Response extends AbstractResponse {
	}
}
