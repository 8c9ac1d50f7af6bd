package com.newland.me.module.cardreader;

import com.newland.mtypex.AbstractDevice;

/**
 * 读卡器模块，同 {@link CardReaderModuleImpl}
 */
public class CardReaderModule2 extends CardReaderModuleImpl {

    public CardReaderModule2(AbstractDevice device) {
        super(device);
    }
}
