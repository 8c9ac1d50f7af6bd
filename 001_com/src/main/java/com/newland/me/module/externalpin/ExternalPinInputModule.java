package com.newland.me.module.externalpin;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 外接密码键盘模块
 */
public class ExternalPinInputModule extends AbstractModule {

    public ExternalPinInputModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.EXTERNAL_PININPUT;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
