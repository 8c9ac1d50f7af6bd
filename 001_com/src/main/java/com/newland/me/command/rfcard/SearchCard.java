package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 寻卡，终端在超时内等卡靠近；应答同 {@link PowerOn.PowerOnResponse}
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x03}, response = SearchCard.SearchCardResponse.class)
public class SearchCard extends AbstractCommand<SearchCard.SearchCardResponse> {
	@CommandField(description = "卡类型", index = 0, maxLength = 1, fixedLength = 1, codec = RFCardTypeCodec.class)
	private RFCardType cardType;

	@CommandField(description = "寻卡超时(秒)", index = 1, maxLength = 2, fixedLength = 2, codec = IntegerCodec.class)
	private int timeout;

	public SearchCard(RFCardType cardType, int timeout) {
		this.cardType = cardType;
		this.timeout = timeout;
	}

	/**
	 * 寻卡应答，同上电应答
	 */
	@ResponseDefinition
	public static class SearchCardResponse extends PowerOn.PowerOnResponse {
	}
}
