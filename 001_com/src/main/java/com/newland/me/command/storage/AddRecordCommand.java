package com.newland.me.command.storage;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 追加记录：变长记录标识，变长记录内容
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x03}, response = AddRecordCommand.Response.class)
public class AddRecordCommand extends AbstractCommand<AddRecordCommand.Response> {
    @CommandField(description = "记录标识", index = 0, maxLength = 32, codec = StringCodec.class)
    private String identifierCode;

    @CommandField(description = "记录内容", index = 1, maxLength = 4096, codec = BytesCodec.class)
    private byte[] content;

    public AddRecordCommand(String identifierCode, byte[] content) {
        this.identifierCode = identifierCode;
        this.content = content;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        public StorageResult getResult() {
            return StorageResult.fromAnswerCode(answerCode);
        }
    }
}
