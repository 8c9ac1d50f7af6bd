package com.newland.me.emv;

import com.newland.me.module.emv.EmvModuleBase;
import com.newland.me.module.emv.EmvPlugin;
import com.newland.me.module.emv.EmvTransContext;
import com.newland.me.module.emv.EmvTransactionBase;
import com.newland.mtype.Device;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易控制器基类：即 {@link EmvTransactionBase} 的流程，步骤以 {@link ProcessStep} 给出（STATE_n 为
 * {@link EmvPlugin} 的第n个步骤），钩子以本包的名称提供。
 */
public abstract class BaseTransController extends EmvTransactionBase {

    private static final ProcessStep[] STATES = {ProcessStep.STATE_0, ProcessStep.STATE_1, ProcessStep.STATE_2,
            ProcessStep.STATE_3, ProcessStep.STATE_4, ProcessStep.STATE_5, ProcessStep.STATE_6, ProcessStep.STATE_7,
            ProcessStep.STATE_8};

    protected BaseTransController(Device device, EmvControllerListener listener) {
        super(device, listener);
    }

    protected BaseTransController(Device device, EmvControllerListener listener, List<ProcessStep> processSequence) {
        super(device, listener, toPlugins(processSequence));
    }

    private static List<EmvPlugin> toPlugins(List<ProcessStep> processSequence) {
        List<EmvPlugin> plugins = new ArrayList<EmvPlugin>();
        for (ProcessStep step : processSequence) {
            for (int i = 0; i < STATES.length; i++) {
                if (STATES[i].equals(step)) {
                    plugins.add(EmvPlugin.values()[i]);
                }
            }
        }
        return plugins;
    }

    /**
     * 每一步先填写上下文，再执行
     */
    @Override
    public EmvTransInfo runKernel(EmvTransContext context, EmvTransInfo transInfo) {
        fillTransContext(context);
        return runTrans(context, transInfo);
    }

    @Override
    protected EmvTransInfo runSecondIssuance(EmvTransContext context, SecondIssuanceRequest request,
            EmvTransInfo transInfo) {
        return runSecondIssuance((EmvTransaction) context, request, transInfo);
    }

    @Override
    protected void finishKernel(EmvTransContext context, boolean approved) {
        sendTransferConfirm(context, approved);
    }

    @Override
    protected void resetContext() {
        onInit();
    }

    @Override
    protected EmvModuleBase createModuleConfig() {
        return getModule();
    }

    /** 联机PIN配置，取自模块 */
    OnlinePinConfig getPinConfig() {
        return getModule().getOnlinePinConfig();
    }

    /** 当前交易信息 */
    EmvTransInfo getCurrentTransInfo() {
        return getTransInfo();
    }

    /** 执行一步 */
    public abstract EmvTransInfo runTrans(EmvTransaction trans, EmvTransInfo currentTrans);

    /** 二次授权 */
    protected abstract EmvTransInfo runSecondIssuance(EmvTransaction trans, SecondIssuanceRequest request,
            EmvTransInfo currentTrans);

    /** 结束流程，每笔交易至多一次 */
    protected abstract void sendTransferConfirm(EmvTransaction trans, boolean confirm);

    protected abstract AbstractEmvModule getModule();

    /** 每次启动前调用 */
    protected abstract void onInit();

    /** 每一步执行前填写上下文 */
    protected abstract void fillTransContext(EmvTransaction trans);
}
