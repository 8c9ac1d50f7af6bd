package com.newland.me.command.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;

/**
 * 清除液晶屏，指令码0x23 0x02。请求无数据；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x23, (byte) 0x02}, response = ShowMessageCommand.Response.class)
public class ClearScreenCommand extends AbstractCommand<ShowMessageCommand.Response> {
}
