package com.newland.me.module.lcd;

import com.newland.me.command.lcd.ClearScreenCommand;
import com.newland.me.command.lcd.ShowMessageCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

/**
 * 液晶屏模块
 */
public class LcdModule extends AbstractModule {

    public LcdModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_LCD;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 在屏上显示文字
     *
     * @param message 文字
     * @param seconds 显示秒数，0为一直显示
     */
    public void showMessage(String message, int seconds) {
        execute(new ShowMessageCommand(message, seconds));
    }

    /** 清屏 */
    public void clearScreen() {
        execute(new ClearScreenCommand());
    }
}
