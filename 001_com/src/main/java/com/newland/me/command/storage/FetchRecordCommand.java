package com.newland.me.command.storage;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读记录：变长记录标识，2字节唯一键起始位置，变长唯一键，变长键段；应答带变长记录内容
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x05}, response = FetchRecordCommand.Response.class)
public class FetchRecordCommand extends AbstractCommand<FetchRecordCommand.Response> {
    @CommandField(description = "记录标识", index = 0, maxLength = 32, codec = StringCodec.class)
    private String identifierCode;

    @CommandField(description = "唯一键起始位置", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int uniqueKeyStartIndex;

    @CommandField(description = "唯一键", index = 2, maxLength = 64, codec = StringCodec.class)
    private String uniqueKey;

    @CommandField(description = "键段", index = 3, maxLength = 64, codec = StringCodec.class)
    private String uniqueKeySegment;

    public FetchRecordCommand(String identifierCode, int uniqueKeyStartIndex, String uniqueKey,
                              String uniqueKeySegment) {
        this.identifierCode = identifierCode;
        this.uniqueKeyStartIndex = uniqueKeyStartIndex;
        this.uniqueKey = uniqueKey;
        this.uniqueKeySegment = uniqueKeySegment;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "记录内容", index = 1, maxLength = 4096, codec = BytesCodec.class)
        private byte[] record;

        public byte[] getRecord() {
            return record;
        }
    }
}
