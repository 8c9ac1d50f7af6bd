package com.newland.me.module.cardreader;

import com.newland.mtypex.AbstractDevice;

/**
 * 读卡器模块，同 {@link CardReaderModuleImpl}
 */
public class CardReaderModule extends CardReaderModuleImpl {

    public CardReaderModule(AbstractDevice device) {
        super(device);
    }
}
