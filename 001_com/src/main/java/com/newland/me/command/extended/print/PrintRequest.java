package com.newland.me.command.extended.print;

import com.newland.me.command.printer.PrintTextRequest;
import com.newland.me.protocol.codec.ByteCodec;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;

/**
 * 分块打印：同 {@link PrintTextRequest}，内容后可带1字节分块标识（1 后面还有，2 最后一块）
 */
@CommandDefinition(code = {(byte) 0x1F, (byte) 0x09}, response = PrintTextRequest.Response.class)
public class PrintRequest extends PrintTextRequest {
    @CommandField(description = "分块标识", index = 2, maxLength = 1, fixedLength = 1, codec = ByteCodec.class)
    private Byte flag;

    /** 不分块的打印，不带分块标识 */
    public PrintRequest(byte mode, PrintContext context, byte[] data) {
        super(mode, context, data);
    }

    public PrintRequest(byte mode, PrintContext context, byte[] data, byte flag) {
        super(mode, context, data);
        this.flag = flag;
    }
}
