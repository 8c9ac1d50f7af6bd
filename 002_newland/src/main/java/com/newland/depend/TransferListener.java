package com.newland.depend;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 金融请求回调
 */
public interface TransferListener extends EmvControllerListener {

    /**
     * 磁条卡回调
     *
     * @param result
     */
    void onSwipMagneticCard(SwipResult result);

    /**
     * 金融交易完成
     *
     * @param info
     */
    void onQpbocFinished(EmvTransInfo info);
}
