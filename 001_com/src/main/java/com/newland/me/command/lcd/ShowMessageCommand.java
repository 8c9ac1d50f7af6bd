package com.newland.me.command.lcd;

import com.newland.me.command.pin.GbkCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 液晶屏显示文字，指令码0x23 0x01。请求：2字节显示秒数（0为一直显示）、变长文字（GBK）；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x23, (byte) 0x01}, response = ShowMessageCommand.Response.class)
public class ShowMessageCommand extends AbstractCommand<ShowMessageCommand.Response> {
	@CommandField(description = "显示秒数，0为一直显示", index = 0, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int seconds;

	@CommandField(description = "文字", index = 1, maxLength = 1024, codec = GbkCodec.class)
	private String message;

	public ShowMessageCommand(String message, int seconds) {
		this.message = message == null ? "" : message;
		this.seconds = seconds;
	}

	@ResponseDefinition
	public static class Response extends AbstractResponse {
	}
}
