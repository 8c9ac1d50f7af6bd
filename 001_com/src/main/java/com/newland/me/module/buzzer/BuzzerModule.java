package com.newland.me.module.buzzer;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 蜂鸣器模块
 */
public class BuzzerModule extends AbstractModule {

    public BuzzerModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_BUZZER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
