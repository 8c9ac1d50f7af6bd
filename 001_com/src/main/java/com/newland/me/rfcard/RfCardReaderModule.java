package com.newland.me.rfcard;

import com.newland.mtypex.BaseMESeriesDevice;

/**
 * 非接卡读卡模块，同 {@link RFCardModuleImpl}
 */
public class RfCardReaderModule extends RFCardModuleImpl {

    public RfCardReaderModule(BaseMESeriesDevice device) {
        super(device);
    }
}
