package com.newland.me.module.buzzer;

import com.newland.me.command.buzzer.BuzzerCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 蜂鸣器模块
 */
public class BuzzerModule extends AbstractModule {

    public BuzzerModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_BUZZER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 鸣叫蜂鸣器
     *
     * @param seconds    蜂鸣秒数，0时终端不鸣叫
     * @param frequency  频率（Hz），0为终端默认频率
     * @param startDelay 开始蜂鸣前的延时（毫秒）
     * @param endDelay   蜂鸣结束后的延时（毫秒）
     */
    public void callBuzzer(int seconds, int frequency, int startDelay, int endDelay) {
        execute(new BuzzerCommand(seconds, frequency, startDelay, endDelay));
    }
}
