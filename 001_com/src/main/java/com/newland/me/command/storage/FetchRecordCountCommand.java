package com.newland.me.command.storage;

import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读记录条数：变长记录标识；应答带4字节条数
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x02}, response = FetchRecordCountCommand.Response.class)
public class FetchRecordCountCommand extends AbstractCommand<FetchRecordCountCommand.Response> {
    @CommandField(description = "记录标识", index = 0, maxLength = 32, codec = StringCodec.class)
    private String identifierCode;

    public FetchRecordCountCommand(String identifierCode) {
        this.identifierCode = identifierCode;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "记录条数", index = 1, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
        private int count;

        public int getCount() {
            return count;
        }
    }
}
