package com.newland.me.command.emv;

/**
 * 读取当前交易数据，同 {@link GetEmvDataCommand}
 */
public class GetTransferInfoCommand extends GetEmvDataCommand {

    public GetTransferInfoCommand(byte[] tags) {
        super(tags);
    }
}
