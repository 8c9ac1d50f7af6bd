package com.newland.me.module.indicator;

import com.newland.me.command.light.LightCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 指示灯模块
 */
public class IndicatorLightModule extends AbstractModule {

    public IndicatorLightModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_INDICATOR_LIGHT;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 操作指示灯
     *
     * @param light     灯号：0红、1绿、2蓝
     * @param flashTime 闪灯时长
     * @param duration  持续时间，0xFF为一直保持
     * @param operation 0灭灯、1开灯、2闪灯
     */
    public void operateLight(int light, int flashTime, int duration, int operation) {
        execute(new LightCommand(light, operation, flashTime, duration));
    }
}
