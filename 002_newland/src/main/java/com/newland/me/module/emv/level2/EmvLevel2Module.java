package com.newland.me.module.emv.level2;

import com.newland.me.module.emv.EmvModule;
import com.newland.me.module.emv.EmvPlugin;
import com.newland.me.module.emv.EmvTransContext;
import com.newland.me.module.emv.EmvTransactionBase;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtypex.AbstractDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 二代EMV模块（扩展模块EMV_LEVEL2）：内核在读卡器内，各步以EMV指令执行，交易由 {@link EmvLevel2Controller} 控制
 */
public class EmvLevel2Module extends EmvModule {
    /** PBOC日志的流程类型 */
    private static final int FLOW_PBOC_LOG = 10;
    /** 读卡步骤 */
    private static final int STEP_READ_CARD = 1;
    private static final int TAG_PBOC_LOG = 0xDF77;
    /** 执行结果：内核请求持卡人输入PIN */
    static final int RESULT_PIN_REQUEST = 242;
    /** 等控制器送入应用选择或PIN输入结果的时间 */
    private static final int ANSWER_TIMEOUT_SECONDS = 60;

    /** 读卡器内的内核 */
    final Kernel jni = new Kernel();

    private volatile PbocLogHandle pbocLogHandle;
    /** 最近执行一步的控制器 */
    private volatile EmvLevel2Controller controller;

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
     * 控制器每执行一步，先记为内核请求的询问对象
     */
    private EmvLevel2Controller newController(EmvControllerListener listener, List<EmvPlugin> steps) {
        return new EmvLevel2Controller(getOwner(), listener, steps) {
            @Override
            public EmvTransInfo runKernel(EmvTransContext context, EmvTransInfo transInfo) {
                controller = this;
                return super.runKernel(context, transInfo);
            }
        };
    }

    /**
     * 执行一步。内核请求应用选择或PIN输入时，在控制器的回调中登记等待者并问其监听者，再把控制器送入的
     * 结果（选定的AID，PIN输入结果）交回内核，直到这一步有结果。
     */
    @Override
    public EmvTransInfo startTransfer(EmvTransContext context, EmvTransInfo transInfo) {
        jni.open = true;
        EmvTransInfo info = super.startTransfer(context, transInfo);
        EmvLevel2Controller c = controller;
        Integer request;
        while (c != null && (request = info.getExecuteRslt()) != null
                && (request == EmvTransactionBase.RESULT_SELECT_APP || request == RESULT_PIN_REQUEST)) {
            EmvCallbacks.Waiter waiter = new EmvCallbacks.Waiter();
            try {
                if (request == RESULT_PIN_REQUEST) {
                    c.callbacks.pinEntryRunnable = waiter;
                    c.getListener().onRequestPinEntry(c, info);
                    waiter.await(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    context.setPinResult(waiter.result, waiter.data);
                } else {
                    c.callbacks.aidSelectRunnable = waiter;
                    c.getListener().onRequestSelectApplication(c, info);
                    if (waiter.await(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS).data == null) {
                        throw new EmvTransferException("no application selected");
                    }
                    context.setSelectStatus(1);
                    context.setSelectedAid(waiter.data);
                }
            } catch (EmvTransferException e) {
                throw e;
            } catch (Exception e) {
                throw new EmvTransferException("kernel request failed", e);
            } finally {
                c.callbacks.aidSelectRunnable = null;
                c.callbacks.pinEntryRunnable = null;
            }
            info = super.startTransfer(context, info);
        }
        return info;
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
