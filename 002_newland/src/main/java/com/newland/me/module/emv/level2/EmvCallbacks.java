package com.newland.me.module.emv.level2;

import com.newland.mtype.ModuleType;

/**
 * 二代控制器的回调等待者：内核请求应用选择或PIN输入时登记于此，结果由控制器送入
 */
class EmvCallbacks {
    /** 等待应用选择结果，没有请求时为null */
    volatile AidSelection aidSelectRunnable;
    /** 等待PIN输入结果，没有请求时为null */
    volatile PinEntry pinEntryRunnable;
    /** 当前交易的介质模块 */
    volatile ModuleType mediaModuleType;

    ModuleType getMediaModuleType() {
        return mediaModuleType;
    }

    /** 应用选择结果的接收者 */
    interface AidSelection {
        void setResult(byte[] aid);
    }

    /** PIN输入结果的接收者 */
    interface PinEntry {
        void setResult(int result, byte[] pin);
    }
}
