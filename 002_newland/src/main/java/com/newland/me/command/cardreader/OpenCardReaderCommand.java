package com.newland.me.command.cardreader;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开读卡器等卡，指令码0x22 0x01。请求：1字节读卡方式位图（0x01刷卡、0x02插IC卡、0x04挥卡）、2字节超时秒数；
 * 终端有卡时应答"00"和读到卡的方式（同一位图），超时内无卡时应答其他应答码。
 */
@CommandDefinition(code = {(byte) 0x22, (byte) 0x01}, response = OpenCardReaderCommand.Response.class)
public class OpenCardReaderCommand extends AbstractCommand<OpenCardReaderCommand.Response> {
	@CommandField(description = "读卡方式", index = 0, maxLength = 1, fixedLength = 1, codec = CardTypesCodec.class)
	private OpenCardType[] types;

	@CommandField(description = "超时时间（秒）", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
	private int timeoutSeconds;

	public OpenCardReaderCommand(OpenCardType[] types, int timeoutSeconds) {
		this.types = types;
		this.timeoutSeconds = timeoutSeconds;
	}

	@ResponseDefinition
	public static class Response extends AbstractResponse {
		@CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
		private String answerCode;

		@CommandField(description = "读到卡的方式", index = 1, maxLength = 1, fixedLength = 1, codec = CardTypesCodec.class)
		private OpenCardType[] cardTypes;

		public String getAnswerCode() {
			return answerCode;
		}

		/** 读到卡的方式，没有卡时为null */
		public OpenCardType getCardType() {
			return cardTypes == null || cardTypes.length == 0 ? null : cardTypes[0];
		}
	}

	/**
	 * 读卡方式位图，位i为 {@link OpenCardType} 的第i个值
	 */
	public static class CardTypesCodec implements FieldCodec {
		public byte[] encode(Object value) {
			int bits = 0;
			for (OpenCardType type : (OpenCardType[]) value) {
				bits |= 1 << type.ordinal();
			}
			return new byte[] {(byte) bits};
		}

		public Object decode(byte[] data, int start, int length) {
			List<OpenCardType> types = new ArrayList<OpenCardType>();
			for (OpenCardType type : OpenCardType.values()) {
				if ((data[start] & (1 << type.ordinal())) != 0) {
					types.add(type);
				}
			}
			return types.toArray(new OpenCardType[types.size()]);
		}
	}
}
