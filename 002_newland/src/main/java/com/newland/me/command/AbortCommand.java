package com.newland.me.command;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 中止终端当前的处理，回到待命状态，指令码0x1D 0x08。请求无数据；应答："00"。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x08}, response = AbortCommand.Response.class)
public class AbortCommand extends AbstractCommand<AbortCommand.Response> {

    @ResponseDefinition
    public static class Response extends AbstractResponse {

    }
}
