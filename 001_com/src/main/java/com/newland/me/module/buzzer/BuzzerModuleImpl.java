package com.newland.me.module.buzzer;

import com.newland.mtypex.AbstractDevice;

/**
 * 蜂鸣器模块，同 {@link BuzzerModule}
 */
public class BuzzerModuleImpl extends BuzzerModule {

    public BuzzerModuleImpl(AbstractDevice device) {
        super(device);
    }
}
