package com.newland.me.module.indicator;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 指示灯模块
 */
public class IndicatorLightModule extends AbstractModule {

    public IndicatorLightModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_INDICATOR_LIGHT;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
