package com.newland.me.command.storage;

import com.newland.me.command.codec.IntTypeConverter;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 初始化一类记录：变长记录标识，其后唯一键起始位置、唯一键长度、两个扩展键位置和记录长度各2字节
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x01}, response = InitializeRecordCommand.Response.class)
public class InitializeRecordCommand extends AbstractCommand<InitializeRecordCommand.Response> {
    @CommandField(description = "记录标识", index = 0, maxLength = 32, codec = StringCodec.class)
    private String identifierCode;

    @CommandField(description = "唯一键起始位置", index = 1, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int uniqueKeyStartIndex;

    @CommandField(description = "唯一键长度", index = 2, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int uniqueKeySegmentLength;

    @CommandField(description = "第一扩展键位置", index = 3, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int extKeyFirstIndex;

    @CommandField(description = "第二扩展键位置", index = 4, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int extKeySecondIndex;

    @CommandField(description = "记录长度", index = 5, maxLength = 2, fixedLength = 2, codec = IntTypeConverter.class)
    private int recordLength;

    public InitializeRecordCommand(String identifierCode, int uniqueKeyStartIndex, int uniqueKeySegmentLength,
                                   int extKeyFirstIndex, int extKeySecondIndex, int recordLength) {
        this.identifierCode = identifierCode;
        this.uniqueKeyStartIndex = uniqueKeyStartIndex;
        this.uniqueKeySegmentLength = uniqueKeySegmentLength;
        this.extKeyFirstIndex = extKeyFirstIndex;
        this.extKeySecondIndex = extKeySecondIndex;
        this.recordLength = recordLength;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;
    }
}
