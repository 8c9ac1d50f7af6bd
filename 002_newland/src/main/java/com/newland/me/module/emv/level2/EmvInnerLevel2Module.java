package com.newland.me.module.emv.level2;

import com.newland.mtypex.AbstractDevice;

/**
 * K21内置的二代EMV模块（扩展模块EMV_INNERLEVEL2），同 {@link EmvLevel2Module}
 */
public class EmvInnerLevel2Module extends EmvLevel2Module {

    public EmvInnerLevel2Module(AbstractDevice device) {
        super(device);
    }

    @Override
    public String getExModuleType() {
        return "EMV_INNERLEVEL2";
    }
}
