package com.newland.me.module.light;

import com.newland.mtypex.AbstractDevice;

/**
 * 指示灯模块，同 {@link com.newland.me.module.indicator.IndicatorLightModule}
 */
public class IndicatorLightModuleImpl extends com.newland.me.module.indicator.IndicatorLightModule {

    public IndicatorLightModuleImpl(AbstractDevice device) {
        super(device);
    }
}
