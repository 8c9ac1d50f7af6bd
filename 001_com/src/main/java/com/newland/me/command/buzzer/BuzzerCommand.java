package com.newland.me.command.buzzer;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 蜂鸣，指令码0x24 0x01。请求：2字节蜂鸣秒数、2字节频率（Hz，0为终端默认）、2字节开始前延时与2字节结束后延时（毫秒）；
 * 应答："00"。
 */
@CommandDefinition(code = {(byte) 0x24, (byte) 0x01}, response = BuzzerCommand.Response.class)
public class BuzzerCommand extends AbstractCommand<BuzzerCommand.Response> {
	@CommandField(description = "蜂鸣秒数", index = 0, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int seconds;

	@CommandField(description = "频率（Hz）", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int frequency;

	@CommandField(description = "开始前延时（毫秒）", index = 2, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int startDelay;

	@CommandField(description = "结束后延时（毫秒）", index = 3, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int endDelay;

	public BuzzerCommand(int seconds, int frequency, int startDelay, int endDelay) {
		this.seconds = seconds;
		this.frequency = frequency;
		this.startDelay = startDelay;
		this.endDelay = endDelay;
	}

	@ResponseDefinition
	public static class Response extends AbstractResponse {
	}
}
