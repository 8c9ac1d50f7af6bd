package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * EMV指令的应答：2字节应答码，其后为变长数据（TLV，或多条"2字节BCD长度+TLV"）
 */
@ResponseDefinition
public class EmvResponse extends AbstractResponse {
    @CommandField(description = "应答码", index = 0, maxLength = 2, fixedLength = 2, codec = StringCodec.class)
    private String answerCode;

    @CommandField(description = "应答数据", index = 1, maxLength = 9999, codec = BytesCodec.class)
    private byte[] data;

    @Override
    public boolean isSuccess() {
        return "00".equals(answerCode);
    }

    /**
     * 应答数据，没有时为空数组
     */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }

    /**
     * 把应答TLV解入交易信息
     *
     * @param transInfo 已有的交易信息，null时新建
     * @return 交易信息
     */
    public EmvTransInfo getTransInfo(EmvTransInfo transInfo) {
        EmvTransInfo info = transInfo == null ? new EmvTransInfo() : transInfo;
        info.unpack(getData());
        return info;
    }

    /**
     * 同 {@link #getTransInfo(EmvTransInfo)}
     */
    public EmvTransInfo fillTransInfo(EmvTransInfo transInfo) {
        return getTransInfo(transInfo);
    }

    public EmvTransInfo getTransInfo() {
        return getTransInfo(null);
    }

    public EmvCardInfo getCardInfo() {
        return AbstractEmvPackage.fromTlv(EmvCardInfo.class, getData());
    }

    /**
     * 按"2字节BCD长度+内容"拆分应答数据
     */
    protected List<byte[]> getEntries() {
        byte[] all = getData();
        List<byte[]> entries = new ArrayList<byte[]>();
        int pos = 0;
        while (pos + 2 <= all.length) {
            int length = (all[pos] >> 4 & 0x0F) * 1000 + (all[pos] & 0x0F) * 100
                    + (all[pos + 1] >> 4 & 0x0F) * 10 + (all[pos + 1] & 0x0F);
            pos += 2;
            byte[] entry = new byte[length];
            System.arraycopy(all, pos, entry, 0, length);
            entries.add(entry);
            pos += length;
        }
        return entries;
    }
}
