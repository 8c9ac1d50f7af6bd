package com.newland.me.command.pin;

import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 以2字节ASCII应答码开头的应答："00"成功，其它为失败码。子类的字段从index 1起。
 */
@ResponseDefinition
public class AnswerCodeResponse extends AbstractResponse {
	@CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
	private String answerCode;

	public String getAnswerCode() {
		return answerCode;
	}

	@Override
	public boolean isSuccess() {
		return "00".equals(answerCode);
	}
}
