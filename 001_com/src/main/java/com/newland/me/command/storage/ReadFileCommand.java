package com.newland.me.command.storage;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 读文件：变长文件名，4字节偏移，4字节读取长度；应答带变长的读到内容
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x07}, response = ReadFileCommand.Response.class)
public class ReadFileCommand extends AbstractCommand<ReadFileCommand.Response> {
    @CommandField(description = "文件名", index = 0, maxLength = 64, codec = StringCodec.class)
    private String fileName;

    @CommandField(description = "偏移", index = 1, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
    private int offset;

    @CommandField(description = "读取长度", index = 2, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
    private int readLength;

    public ReadFileCommand(String fileName, int offset, int readLength) {
        this.fileName = fileName;
        this.offset = offset;
        this.readLength = readLength;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "内容", index = 1, maxLength = 4096, codec = BytesCodec.class)
        private byte[] content;

        public ReadFileResult.ReadFileResultCode getResultCode() {
            return ReadFileResult.ReadFileResultCode.fromAnswerCode(answerCode);
        }

        /** 读到的字节数，应答不带内容时为-1 */
        public int getLength() {
            return content == null ? -1 : content.length;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
