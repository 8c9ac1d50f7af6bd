package com.newland.me.command.rfcard;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 防冲突，应答卡的UID
 */
@CommandDefinition(code = {(byte) 0x1E, (byte) 0x05}, response = PreventConflict.PreventConflictResponse.class)
public class PreventConflict extends AbstractCommand<PreventConflict.PreventConflictResponse> {

	/**
	 * 防冲突应答
	 */
	@ResponseDefinition
	public static class PreventConflictResponse extends RFCardResponse {
		@CommandField(description = "UID", index = 1, maxLength = 16, codec = BytesCodec.class)
		private byte[] uid;

		public byte[] getUid() {
			return uid;
		}
	}
}
