package com.newland.me.module.cardreader;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 读卡器模块：汇总所属设备上的读卡方式（磁条、接触IC、非接）
 */
public class CardReaderModuleImpl extends AbstractModule {

    public CardReaderModuleImpl(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 读卡器支持的介质，取自所属设备注册的模块：刷卡模块为COMMON_SWIPER，IC卡模块（COMMON_ICCARD或
     * COMMON_ICCARDREADER）为COMMON_ICCARD，非接卡模块（COMMON_RFCARD或COMMON_RFCARDREADER）为COMMON_NCCARD。
     *
     * @return 支持的介质，不为null
     */
    public ModuleType[] getSupportedModuleTypes() {
        Device owner = getOwner();
        List<ModuleType> types = new ArrayList<ModuleType>();
        if (owner.getStandardModule(ModuleType.COMMON_SWIPER) != null) {
            types.add(ModuleType.COMMON_SWIPER);
        }
        if (owner.getStandardModule(ModuleType.COMMON_ICCARD) != null
                || owner.getStandardModule(ModuleType.COMMON_ICCARDREADER) != null) {
            types.add(ModuleType.COMMON_ICCARD);
        }
        if (owner.getStandardModule(ModuleType.COMMON_RFCARD) != null
                || owner.getStandardModule(ModuleType.COMMON_RFCARDREADER) != null) {
            types.add(ModuleType.COMMON_NCCARD);
        }
        return types.toArray(new ModuleType[types.size()]);
    }
}
