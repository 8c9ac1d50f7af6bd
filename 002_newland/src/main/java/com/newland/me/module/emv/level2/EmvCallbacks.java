package com.newland.me.module.emv.level2;

import com.newland.mtype.ModuleType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** 等控制器送入结果的等待者，可作应用选择或PIN输入的接收者 */
    static class Waiter implements AidSelection, PinEntry {
        private final CountDownLatch done = new CountDownLatch(1);
        /** 结果码，未送入时为-1 */
        volatile int result = -1;
        volatile byte[] data;

        public void setResult(byte[] aid) {
            setResult(0, aid);
        }

        public void setResult(int result, byte[] data) {
            this.result = result;
            this.data = data;
            done.countDown();
        }

        /** 等结果送入或超时 */
        Waiter await(long timeout, TimeUnit unit) throws InterruptedException {
            done.await(timeout, unit);
            return this;
        }
    }
}
