package com.newland.me.command.swiper;

import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 读明文刷卡结果，指令码0x1B 0x02。请求：要读的磁道；应答同 {@link ReadEncryptResultCommand.Response}，磁道为明文，无KSN。
 */
@CommandDefinition(code = {(byte) 0x1B, (byte) 0x02}, response = ReadEncryptResultCommand.Response.class)
public class ReadPlainResultCommand extends AbstractCommand<ReadEncryptResultCommand.Response> {
	@CommandField(description = "磁道读取参数", index = 0, maxLength = 1, fixedLength = 1, codec = ReadEncryptResultCommand.ReadModelsCodec.class)
	private SwiperReadModel[] readModels;

	public ReadPlainResultCommand(SwiperReadModel[] readModels) {
		this.readModels = readModels;
	}
}
