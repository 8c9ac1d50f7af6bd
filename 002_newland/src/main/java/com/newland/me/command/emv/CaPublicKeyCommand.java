package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * CA公钥管理：1字节操作（1增加 2删除 3清空 4查询 5查询全部），变长RID，1字节公钥索引，变长公钥TLV（含9F06 RID）。
 * 各操作只带用到的字段；查询的应答数据为多条"2字节BCD长度+公钥TLV"。
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x02}, response = CaPublicKeyCommand.Response.class)
public class CaPublicKeyCommand extends AbstractCommand<CaPublicKeyCommand.Response> {
    static final int ADD = 1;
    static final int DELETE = 2;
    static final int CLEAR = 3;
    static final int FETCH = 4;
    static final int FETCH_ALL = 5;

    @CommandField(description = "操作", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private Integer operation;

    @CommandField(description = "RID", index = 1, maxLength = 16, codec = BytesCodec.class)
    private byte[] rid;

    @CommandField(description = "公钥索引", index = 2, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private Integer index;

    @CommandField(description = "公钥TLV", index = 3, maxLength = 1024, codec = BytesCodec.class)
    private byte[] data;

    CaPublicKeyCommand(int operation, byte[] rid, Integer index, byte[] data) {
        this.operation = operation;
        this.rid = rid;
        this.index = index;
        this.data = data;
    }

    /**
     * 复制另一条指令的内容
     */
    protected CaPublicKeyCommand(CaPublicKeyCommand command) {
        this(command.operation, command.rid, command.index, command.data);
    }

    /**
     * @param rid 要清除的RID，null时清除全部
     */
    public static CaPublicKeyCommand clearAll(byte[] rid) {
        return new CaPublicKeyCommand(CLEAR, rid, null, null);
    }

    public static CaPublicKeyCommand delete(byte[] rid, int index) {
        return new CaPublicKeyCommand(DELETE, rid, index, null);
    }

    public static CaPublicKeyCommand add(byte[] rid, CAPublicKey caPublicKey) {
        TLVPackage tlv = TLVPackage.unpack(caPublicKey.pack());
        tlv.append(0x9F06, rid);
        return new CaPublicKeyCommand(ADD, null, null, tlv.pack());
    }

    /**
     * @param data 公钥TLV，含9F06 RID
     */
    public static CaPublicKeyCommand addWithDataSource(byte[] data) {
        return new CaPublicKeyCommand(ADD, null, null, data);
    }

    public static CaPublicKeyCommand fetch(byte[] rid, int index) {
        return new CaPublicKeyCommand(FETCH, rid, index, null);
    }

    public static CaPublicKeyCommand fetchAll() {
        return new CaPublicKeyCommand(FETCH_ALL, null, null, null);
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {

        /**
         * 查到的公钥，没有时为null
         */
        public CAPublicKey getCaPublicKey() {
            List<CAPublicKey> list = getCaPublicKeys();
            return list.isEmpty() ? null : list.get(0);
        }

        public List<CAPublicKey> getCaPublicKeys() {
            List<CAPublicKey> list = new ArrayList<CAPublicKey>();
            for (byte[] entry : getEntries()) {
                list.add(new CAPublicKey(entry));
            }
            return list;
        }
    }
}
