package com.newland.me.command.security;

import com.newland.me.command.pin.AnswerCodeResponse;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 双向认证
 */
@CommandDefinition(code = {(byte) 0x11, (byte) 0x05}, response = BidirectionalAuthentication.BidirectionalAuthenticationResponse.class)
public class BidirectionalAuthentication extends AbstractCommand<BidirectionalAuthentication.BidirectionalAuthenticationResponse> {
	@CommandField(description = "认证算法", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int authenticationType;
	@CommandField(description = "数据形式", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int authDataMode;
	@CommandField(description = "防重放数据长度", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int preventReplayDataLen;
	@CommandField(description = "CPSN长度", index = 3, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int cpsnLen;
	@CommandField(description = "主私钥", index = 4, maxLength = 1024, codec = BytesCodec.class)
	private byte[] mainPriKey;
	@CommandField(description = "主公钥", index = 5, maxLength = 512, codec = BytesCodec.class)
	private byte[] mainPubKey;
	@CommandField(description = "子公钥", index = 6, maxLength = 512, codec = BytesCodec.class)
	private byte[] subPubKey;

	public BidirectionalAuthentication(AuthenticationType authenticationType, AuthDataMode authDataMode,
			int preventReplayDataLen, int cpsnLen, byte[] mainPriKey, byte[] mainPubKey, byte[] subPubKey) {
		this.authenticationType = authenticationType.getCode();
		this.authDataMode = authDataMode.getCode();
		this.preventReplayDataLen = preventReplayDataLen;
		this.cpsnLen = cpsnLen;
		this.mainPriKey = mainPriKey == null ? new byte[0] : mainPriKey;
		this.mainPubKey = mainPubKey == null ? new byte[0] : mainPubKey;
		this.subPubKey = subPubKey == null ? new byte[0] : subPubKey;
	}

	@ResponseDefinition
	public static class BidirectionalAuthenticationResponse extends AnswerCodeResponse {
		@CommandField(description = "认证数据", index = 1, maxLength = 1024, codec = BytesCodec.class)
		private byte[] data;

		public AuthenticationResult.ResultCode getResultCode() {
			return isSuccess() ? AuthenticationResult.ResultCode.SUCCESS : AuthenticationResult.ResultCode.FAILED;
		}

		public byte[] getData() {
			return data;
		}
	}
}
