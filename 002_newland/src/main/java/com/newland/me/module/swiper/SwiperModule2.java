package com.newland.me.module.swiper;

import com.newland.mtypex.AbstractDevice;

/**
 * 刷卡模块，同 {@link SwiperModuleImpl}
 */
public class SwiperModule2 extends SwiperModuleImpl {

    public SwiperModule2(AbstractDevice device) {
        super(device);
    }
}
