package com.newland.me.module.iccard;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 接触式IC卡模块
 */
public class IccCardModuleImpl extends AbstractModule {

    public IccCardModuleImpl(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ICCARD;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
