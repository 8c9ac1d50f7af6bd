package com.newland.me.module.iccard;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;

/**
 * IC卡读卡模块，同 {@link IccCardModuleImpl}，注册为COMMON_ICCARDREADER
 */
public class IccCardReaderModule extends IccCardModuleImpl {

    public IccCardReaderModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ICCARDREADER;
    }
}
