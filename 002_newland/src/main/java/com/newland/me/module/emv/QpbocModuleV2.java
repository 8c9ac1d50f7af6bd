package com.newland.me.module.emv;

import com.newland.mtypex.AbstractDevice;

/**
 * qPBOC模块，同 {@link QpbocModule}
 */
public class QpbocModuleV2 extends QpbocModule {

    public QpbocModuleV2(AbstractDevice device) {
        super(device);
    }
}
