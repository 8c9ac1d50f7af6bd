package com.newland.me.module.swiper;

import com.newland.mtypex.AbstractDevice;

/**
 * 刷卡模块，同 {@link SwiperModuleImpl}
 */
public class SwiperModule extends SwiperModuleImpl {

    public SwiperModule(AbstractDevice device) {
        super(device);
    }
}
