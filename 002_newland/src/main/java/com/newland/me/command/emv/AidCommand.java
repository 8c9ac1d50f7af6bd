package com.newland.me.command.emv;

import com.newland.me.protocol.codec.BytesCodec;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandDefinition;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * AID参数管理：1字节操作（1增加 2删除 3清空 4查询 5查询全部），变长数据（参数TLV或AID）。
 * 查询的应答数据为多条"2字节BCD长度+参数TLV"。
 */
@CommandDefinition(code = {(byte) 0x1C, (byte) 0x01}, response = AidCommand.Response.class)
public class AidCommand extends AbstractCommand<AidCommand.Response> {
    static final int ADD = 1;
    static final int DELETE = 2;
    static final int CLEAR = 3;
    static final int FETCH = 4;
    static final int FETCH_ALL = 5;

    @CommandField(description = "操作", index = 0, maxLength = 1, fixedLength = 1, codec = IntegerCodec.class)
    private Integer operation;

    @CommandField(description = "AID或参数TLV", index = 1, maxLength = 1024, codec = BytesCodec.class)
    private byte[] data;

    AidCommand(int operation, byte[] data) {
        this.operation = operation;
        this.data = data;
    }

    /**
     * 复制另一条指令的内容
     */
    protected AidCommand(AidCommand command) {
        this.operation = command.operation;
        this.data = command.data;
    }

    public static AidCommand clearAll() {
        return new AidCommand(CLEAR, null);
    }

    public static AidCommand add(AIDConfig aid) {
        return new AidCommand(ADD, aid.pack());
    }

    /**
     * @param data 参数TLV
     */
    public static AidCommand addWithDataSource(byte[] data) {
        return new AidCommand(ADD, data);
    }

    public static AidCommand delete(byte[] aid) {
        return new AidCommand(DELETE, aid);
    }

    public static AidCommand fetch(byte[] aid) {
        return new AidCommand(FETCH, aid);
    }

    public static AidCommand fetchAll() {
        return new AidCommand(FETCH_ALL, null);
    }

    @ResponseDefinition
    public static class Response extends EmvResponse {

        /**
         * 查到的AID参数，没有时为null
         */
        public AIDConfig getAid() {
            List<AIDConfig> list = getAidList();
            return list.isEmpty() ? null : list.get(0);
        }

        public List<AIDConfig> getAidList() {
            List<AIDConfig> list = new ArrayList<AIDConfig>();
            for (byte[] entry : getEntries()) {
                list.add(new AIDConfig(entry));
            }
            return list;
        }
    }
}
