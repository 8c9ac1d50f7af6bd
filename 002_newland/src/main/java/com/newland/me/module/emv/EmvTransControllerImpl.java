package com.newland.me.module.emv;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.List;
import java.util.Set;

/**
 * EMV交易控制器：各步经设备的EMV模块（{@link EmvModuleImpl}）以指令执行
 */
public class EmvTransControllerImpl extends EmvTransactionBase {

    public EmvTransControllerImpl(Device device, EmvControllerListener listener, List<EmvPlugin> steps) {
        super(device, listener, steps);
    }

    private EmvModuleImpl module() {
        return (EmvModuleImpl) createModuleConfig();
    }

    @Override
    public EmvTransInfo runKernel(EmvTransContext context, EmvTransInfo transInfo) {
        return module().runTrans(context, transInfo);
    }

    @Override
    protected EmvTransInfo runSecondIssuance(EmvTransContext context, SecondIssuanceRequest request,
            EmvTransInfo transInfo) {
        return module().runSecondIssuance(request, transInfo);
    }

    @Override
    protected void finishKernel(EmvTransContext context, boolean approved) {
        module().setEmvEnabled(approved);
    }

    @Override
    protected void resetContext() {
    }

    @Override
    protected EmvModuleBase createModuleConfig() {
        return (EmvModuleBase) getDevice().getStandardModule(ModuleType.COMMON_EMV);
    }

    @Override
    public EmvTransInfo getTransferInfo(Set<Integer> tags) {
        return module().queryTransInfo(tags);
    }

    @Override
    public EmvCardInfo getCardInfo(Set<Integer> tags) {
        return module().fetchCardInfo(tags);
    }
}
