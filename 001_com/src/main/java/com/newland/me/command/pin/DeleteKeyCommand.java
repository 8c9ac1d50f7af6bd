package com.newland.me.command.pin;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 删除密钥：对象0x01主密钥、0x02工作密钥、0x03全部密钥。
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x0D}, response = AnswerCodeResponse.class)
public class DeleteKeyCommand extends AbstractCommand<AnswerCodeResponse> {
	@CommandField(description = "删除对象", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int target;
	@CommandField(description = "工作密钥类型，其它对象为0", index = 1, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyType;
	@CommandField(description = "密钥索引", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
	private int keyIndex;

	private DeleteKeyCommand(int target, int keyType, int keyIndex) {
		this.target = target;
		this.keyType = keyType;
		this.keyIndex = keyIndex;
	}

	public static DeleteKeyCommand mainKey(int keyIndex) {
		return new DeleteKeyCommand(0x01, 0, keyIndex);
	}

	public static DeleteKeyCommand workingKey(WorkingKeyType keyType, int keyIndex) {
		return new DeleteKeyCommand(0x02, keyType.getCode(), keyIndex);
	}

	public static DeleteKeyCommand keyStore() {
		return new DeleteKeyCommand(0x03, 0, 0);
	}
}
