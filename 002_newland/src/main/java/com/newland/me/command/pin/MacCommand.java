package com.newland.me.command.pin;

import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * MAC计算，同 {@link CalcMacRequest}
 */
@CommandDefinition(code = {(byte) 0x1A, (byte) 0x04}, response = MacCommand.MacResponse.class)
public class MacCommand extends CalcMacRequest {

	/**
	 * 分块发送时块的位置
	 */
	public enum MacBlockType {
		ONLY_BLOCK(0x00), FIRST_BLOCK(0x01), NEXT_BLOCK(0x02), LAST_BLOCK(0x03);

		private final int code;

		MacBlockType(int code) {
			this.code = code;
		}
	}

	/** 主密钥/工作密钥方式 */
	public MacCommand(MacAlgorithm algorithm, WorkingKey workingKey, byte[] data) {
		this(algorithm, PinManageType.MKSK, workingKey, data);
	}

	public MacCommand(MacAlgorithm algorithm, PinManageType manageType, WorkingKey workingKey, byte[] data) {
		this(MacBlockType.ONLY_BLOCK, algorithm, manageType, workingKey, data);
	}

	public MacCommand(MacBlockType blockType, MacAlgorithm algorithm, PinManageType manageType,
			WorkingKey workingKey, byte[] data) {
		super(blockType.code, algorithm, manageType, workingKey, data, null);
	}

	@ResponseDefinition
	public static class MacResponse extends CalcMacRequest.Response {
		public byte[] getMac() {
			return getMacResult().getMac();
		}

		public byte[] getKsn() {
			return getMacResult().getKsn();
		}
	}
}
