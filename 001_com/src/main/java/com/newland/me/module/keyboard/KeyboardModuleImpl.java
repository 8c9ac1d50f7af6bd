package com.newland.me.module.keyboard;

import com.newland.mtypex.AbstractDevice;

/**
 * 键盘模块，同 {@link KeyboardModule}
 */
public class KeyboardModuleImpl extends KeyboardModule {

    public KeyboardModuleImpl(AbstractDevice device) {
        super(device);
    }
}
