package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置客户序列号（CSN）
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x04}, response = AnswerCodeResponse.class)
public class SetCsn extends AbstractCommand<AnswerCodeResponse> {
	@CommandField(description = "类型", index = 0, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
	private byte type;
	@CommandField(description = "CSN", index = 1, maxLength = 24, codec = StringCodec.class)
	private String csn;

	/**
	 * @param type 类型，CSN为4
	 * @param csn 客户序列号
	 */
	public SetCsn(byte type, String csn) {
		this.type = type;
		this.csn = csn == null ? "" : csn;
	}
}
