package com.newland.me.module.lcd;

import com.newland.mtypex.AbstractDevice;

/**
 * 液晶屏模块，同 {@link LcdModule}
 */
public class LcdModuleImpl extends LcdModule {

    public LcdModuleImpl(AbstractDevice device) {
        super(device);
    }
}
