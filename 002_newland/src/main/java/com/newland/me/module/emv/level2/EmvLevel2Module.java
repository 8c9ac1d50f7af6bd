package com.newland.me.module.emv.level2;

import com.newland.me.module.emv.EmvModule;
import com.newland.me.module.emv.EmvPlugin;
import com.newland.me.module.emv.EmvTransContext;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtypex.AbstractDevice;

import java.util.List;

/**
 * 二代EMV模块（扩展模块EMV_LEVEL2）：内核在读卡器内，各步以EMV指令执行，交易由 {@link EmvLevel2Controller} 控制
 */
public class EmvLevel2Module extends EmvModule {
    /** PBOC日志的流程类型 */
    private static final int FLOW_PBOC_LOG = 10;
    /** 读卡步骤 */
    private static final int STEP_READ_CARD = 1;
    private static final int TAG_PBOC_LOG = 0xDF77;

    /** 读卡器内的内核 */
    final Kernel jni = new Kernel();

    private volatile PbocLogHandle pbocLogHandle;

    public EmvLevel2Module(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return null;
    }

    @Override
    public String getExModuleType() {
        return "EMV_LEVEL2";
    }

    @Override
    protected EmvTransController createController(EmvControllerListener listener) {
        return newController(listener, EmvPlugin.forAccountInfo());
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return newController(listener, EmvPlugin.forTransaction());
    }

    @Override
    public List<PbocTransLog> fetchPbocLog() {
        return newController(null, EmvPlugin.forTransaction()).getPbocLogs();
    }

    /**
     * 控制器使用本模块，不按名称查找
     */
    private EmvLevel2Controller newController(EmvControllerListener listener, List<EmvPlugin> steps) {
        return new EmvLevel2Controller(getOwner(), listener, steps) {
            @Override
            protected EmvLevel2Module getLevel2Module() {
                return EmvLevel2Module.this;
            }
        };
    }

    @Override
    public EmvTransInfo startTransfer(EmvTransContext context, EmvTransInfo transInfo) {
        jni.open = true;
        return super.startTransfer(context, transInfo);
    }

    @Override
    public void notifyTransResult(EmvTransContext context, boolean approved) {
        jni.open = false;
        super.notifyTransResult(context, approved);
    }

    /**
     * 为新交易准备内核：结束尚未结束的交易
     */
    void initEmv(EmvTransContext context) {
        jni.jniemvSuspend(0);
    }

    /**
     * 从读卡器读取PBOC日志，返回条数；日志留作 {@link #getPbocLogHandle()}
     */
    int getPbocLogCount() {
        pbocLogHandle = readPbocLogs();
        return pbocLogHandle.getCount();
    }

    PbocLogHandle getPbocLogHandle() {
        if (pbocLogHandle == null) {
            pbocLogHandle = readPbocLogs();
        }
        return pbocLogHandle;
    }

    /**
     * @param seq 记录序号，从1起
     */
    PbocTransLog readPbocLog(int seq, PbocLogHandle handle) {
        return handle.read(seq);
    }

    /**
     * 以读PBOC日志流程读卡，日志在应答的DF77中
     */
    private PbocLogHandle readPbocLogs() {
        EmvTransContext context = new EmvTransContext();
        context.setMediaType(0);
        context.setTransType(0);
        context.setFlowType(FLOW_PBOC_LOG);
        context.setStep(STEP_READ_CARD);
        EmvTransInfo transInfo = startTransfer(context, new EmvTransInfo());
        notifyTransResult(context, true);
        return new PbocLogHandle(transInfo.getExternal(TAG_PBOC_LOG));
    }

    /**
     * 读卡器内的内核
     */
    final class Kernel {
        /** 读卡器中有未结束的交易 */
        private volatile boolean open;

        /**
         * 挂起内核：结束读卡器中未结束的交易
         *
         * @param mode 保留，0
         * @return 0
         */
        int jniemvSuspend(int mode) {
            if (open) {
                notifyTransResult(null, false);
            }
            return 0;
        }
    }
}
