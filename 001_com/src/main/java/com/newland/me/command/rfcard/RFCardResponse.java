package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 非接卡指令的应答：应答码，带数据的应答在其后加字段
 */
@ResponseDefinition
public class RFCardResponse extends AbstractResponse {
	@CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
	private String answerCode;
}
