package com.newland.me.module.swiper;

import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 磁条卡刷卡模块
 */
public class SwiperModuleImpl extends AbstractModule {

    public SwiperModuleImpl(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }
}
