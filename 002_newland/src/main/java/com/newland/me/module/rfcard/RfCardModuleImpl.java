package com.newland.me.module.rfcard;

import com.newland.me.rfcard.RFCardModuleImpl;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.BaseMESeriesDevice;

/**
 * 非接卡模块，同 {@link RFCardModuleImpl}，注册为COMMON_RFCARD
 */
public class RfCardModuleImpl extends RFCardModuleImpl {

    public RfCardModuleImpl(BaseMESeriesDevice device) {
        super(device);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_RFCARD;
    }
}
