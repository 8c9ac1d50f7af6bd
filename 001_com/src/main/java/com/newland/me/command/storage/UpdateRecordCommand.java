package com.newland.me.command.storage;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 更新记录：变长记录标识，2字节唯一键起始位置，变长唯一键，变长键段，变长新内容
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x04}, response = UpdateRecordCommand.Response.class)
public class UpdateRecordCommand extends AbstractCommand<UpdateRecordCommand.Response> {
    @CommandField(description = "记录标识", index = 0, maxLength = 32, codec = StringCodec.class)
    private String identifierCode;

    @CommandField(description = "唯一键起始位置", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int uniqueKeyStartIndex;

    @CommandField(description = "唯一键", index = 2, maxLength = 64, codec = StringCodec.class)
    private String uniqueKey;

    @CommandField(description = "键段", index = 3, maxLength = 64, codec = StringCodec.class)
    private String uniqueKeySegment;

    @CommandField(description = "新记录内容", index = 4, maxLength = 4096, codec = BytesCodec.class)
    private byte[] newContent;

    public UpdateRecordCommand(String identifierCode, int uniqueKeyStartIndex, String uniqueKey,
                               String uniqueKeySegment, byte[] newContent) {
        this.identifierCode = identifierCode;
        this.uniqueKeyStartIndex = uniqueKeyStartIndex;
        this.uniqueKey = uniqueKey;
        this.uniqueKeySegment = uniqueKeySegment;
        this.newContent = newContent;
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
