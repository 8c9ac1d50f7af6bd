package com.newland.me.module.indicator;

import com.newland.mtypex.AbstractDevice;

/**
 * 指示灯模块，同 {@link IndicatorLightModule}
 */
public class IndicatorLightModuleImpl extends IndicatorLightModule {

    public IndicatorLightModuleImpl(AbstractDevice device) {
        super(device);
    }
}
