package com.newland.me.command.device;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.io.ByteArrayOutputStream;

/**
 * 读设备参数，指令码0x1D 0x04。请求：2字节BCD长度 + 各标签的BER编码（1到3字节，依次相接）；
 * 应答："00" + 2字节BCD长度 + 参数的TLV数据。
 */
@CommandDefinition(code = {(byte) 0x1D, (byte) 0x04}, response = GetParamsCommand.GetParamsResult.class)
public class GetParamsCommand extends AbstractCommand<GetParamsCommand.GetParamsResult> {

    @CommandField(description = "参数标签", index = 0, maxLength = 512, codec = BytesCodec.class)
    private byte[] tags;

    /**
     * 读参数应答
     */
    @ResponseDefinition
    public static class GetParamsResult extends AbstractResponse {
        @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
        private String answerCode;

        @CommandField(description = "参数TLV", index = 1, maxLength = 4096, codec = BytesCodec.class)
        private byte[] tlv;

        public TLVPackage getTlvPackage() {
            return tlv == null ? new TLVPackage() : TLVPackage.unpack(tlv);
        }
    }

    public GetParamsCommand(int... tags) {
        // Each tag goes out in its minimal bytes, e.g. 0x9F01 as 9F 01 and 0xFF9F6C as FF 9F 6C.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag : tags) {
            for (int shift = 16; shift >= 0; shift -= 8) {
                if ((tag >> shift) != 0 || shift == 0) {
                    out.write(tag >> shift);
                }
            }
        }
        this.tags = out.toByteArray();
    }
}
