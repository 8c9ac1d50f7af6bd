package com.newland.me.command.pin;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 下载随机键盘：送入15个按键的屏幕坐标，终端随机排布数字，应答每个按键一字节，低4位为该键的数字。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x0E}, response = LoadRandomKeyboardCommand.Response.class)
public class LoadRandomKeyboardCommand extends AbstractCommand<LoadRandomKeyboardCommand.Response> {
	@CommandField(description = "按键坐标", index = 0, maxLength = 120, codec = BytesCodec.class)
	private byte[] coordinates;

	/**
	 * @param coordinates 15个按键各 (左, 上, 右, 下)，每个坐标2字节高位在前
	 */
	public LoadRandomKeyboardCommand(byte[] coordinates) {
		this.coordinates = coordinates;
	}

	@ResponseDefinition
	public static class Response extends AnswerCodeResponse {
		@CommandField(description = "按键数字", index = 1, maxLength = 15, codec = BytesCodec.class)
		private byte[] keys;

		public byte[] getKeys() {
			return keys;
		}
	}
}
