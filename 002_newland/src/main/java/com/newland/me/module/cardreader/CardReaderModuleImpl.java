package com.newland.me.module.cardreader;

import com.newland.me.command.cardreader.OpenCardReaderCommand;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

    /**
     * 打开读卡器，等到刷卡、插卡或挥卡（只等给定的方式）为止。终端按给定超时等卡，主机多等3秒
     *
     * @param types   等待的读卡方式
     * @param timeout 超时时间，不足1秒按1秒
     * @return 读到卡的方式；等待被取消（如设备reset）时为null
     * @throws ProcessTimeoutException 超时内没有卡
     */
    public OpenCardType openCardReader(OpenCardType[] types, long timeout, TimeUnit unit) {
        int seconds = (int) Math.min(0xFFFF, Math.max(1, unit.toSeconds(timeout)));
        OpenCardReaderCommand.Response response = execute(new OpenCardReaderCommand(types, seconds),
                seconds + 3, TimeUnit.SECONDS);
        if (response == null) {
            return null;
        }
        if (!"00".equals(response.getAnswerCode())) {
            throw new ProcessTimeoutException("no card in " + seconds + " s, answer code " + response.getAnswerCode());
        }
        return response.getCardType();
    }
}
