package com.newland.me.module.swiper;

import com.newland.me.command.swiper.ReadEncryptResultCommand;
import com.newland.me.command.swiper.ReadPlainResultCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 磁条卡刷卡模块
 */
public class SwiperModuleImpl extends AbstractModule {

    public SwiperModuleImpl(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 读终端上刚刷的卡，磁道按工作密钥与MSD算法加密，带KSN
     *
     * @param readModels 要读的磁道
     * @return 刷卡结果，没有刷卡时为刷卡失败
     */
    public SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey workingKey, MSDAlgorithm algorithm) {
        return ReadEncryptResultCommand.Response.toSwipResult(
                execute(new ReadEncryptResultCommand(readModels, workingKey, algorithm)));
    }

    /**
     * 读终端上刚刷的卡，磁道为明文
     *
     * @param readModels 要读的磁道
     * @return 刷卡结果，没有刷卡时为刷卡失败
     */
    public SwipResult readPlainResult(SwiperReadModel[] readModels) {
        return ReadEncryptResultCommand.Response.toSwipResult(execute(new ReadPlainResultCommand(readModels)));
    }
}
