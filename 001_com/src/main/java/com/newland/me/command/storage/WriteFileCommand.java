package com.newland.me.command.storage;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

/**
 * 写文件：变长文件名，4字节文件内偏移，变长数据
 */
@CommandDefinition(code = {(byte) 0x20, (byte) 0x06}, response = WriteFileCommand.Response.class)
public class WriteFileCommand extends AbstractCommand<WriteFileCommand.Response> {
    @CommandField(description = "文件名", index = 0, maxLength = 64, codec = StringCodec.class)
    private String fileName;

    @CommandField(description = "文件内偏移", index = 1, maxLength = 4, fixedLength = 4, codec = IntegerCodec.class)
    private int offset;

    @CommandField(description = "数据", index = 2, maxLength = 4096, codec = BytesCodec.class)
    private byte[] data;

    /**
     * @param fileName 文件名
     * @param offset   本段数据在文件中的偏移
     * @param data     本段数据
     */
    public WriteFileCommand(String fileName, int offset, byte[] data) {
        this.fileName = fileName;
        this.offset = offset;
        this.data = data;
    }

    @ResponseDefinition
    public static class Response extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        public WriteFileResult.WriteFileResultCode getResultCode() {
            return WriteFileResult.WriteFileResultCode.fromAnswerCode(answerCode);
        }
    }
}
