package com.newland.me.module.emv.level2;

import com.newland.mtype.module.common.emv.PbocTransLog;

/**
 * PBOC日志句柄：读卡器返回的日志数据（DF77），每条记录占44字节，前43字节为记录
 */
class PbocLogHandle {
    private static final int SLOT_LENGTH = 44;
    private static final int RECORD_LENGTH = 43;

    private final byte[] logs;

    PbocLogHandle(byte[] logs) {
        this.logs = logs == null ? new byte[0] : logs;
    }

    int getCount() {
        return logs.length / SLOT_LENGTH;
    }

    /**
     * @param seq 记录序号，从1起
     * @return 记录，超出范围时为null
     */
    PbocTransLog read(int seq) {
        if (seq < 1 || seq > getCount()) {
            return null;
        }
        byte[] record = new byte[RECORD_LENGTH];
        System.arraycopy(logs, (seq - 1) * SLOT_LENGTH, record, 0, RECORD_LENGTH);
        return new PbocTransLog(record, RECORD_LENGTH);
    }
}
