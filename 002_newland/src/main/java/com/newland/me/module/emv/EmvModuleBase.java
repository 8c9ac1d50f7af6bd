/*
 * Reads card account details by running a zero-amount EMV flow and waiting for its result, and
 * stores the EMV settings (online PIN config, PBOC encryption config, multi-app select flag,
 * custom params) that transaction code in this package reads back. getAccountInfo builds a private
 * BlockingListener, asks the subclass for a controller bound to it, starts the flow, then blocks
 * on the listener's lock until a finish or error callback arrives or the timeout passes. The
 * listener confirms every transfer request itself and leaves the selection, PIN and online
 * callbacks empty. Subclasses supply the controller through createController.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.math.BigDecimal;
import java.util.Set;

/**
 * EmvModule实现抽象类
 *
 */
public abstract class EmvModuleBase extends AbstractModule implements EmvModule {
    /**
     * Upper bound for waitForResult in milliseconds: 48000 ms is 48 seconds, measured from when
     * the wait starts.
     */
    protected static final int TIMEOUT_MS = 48000;

    /** 联机pin配置 */
    private volatile OnlinePinConfig onlinePinConfig;
    /** Emv配置数据 */
    private PBOCEncryConfig pbocEncryConfig;
    /** 多数据程序选择的标志 */
    private byte muitiAppSelectFlag;
    /** 定制参数的数据内容 */
    private byte[] customParams;

    public EmvModuleBase(AbstractDevice device) {
        super(device);
    }

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        // The tag is looked up in the mapping of the static packager, which every instance shares.
        return emvPackager.getSupportTagMapping().get(tag);
    }

    @Override
    public void setOnlinePinConfig(
            OnlinePinConfig onlinePinConfig) {
        this.onlinePinConfig = onlinePinConfig;
    }

    /**
     * Package-private: EmvTransactionBase.prepareTrans reads this through createModuleConfig and
     * packs it with buildPinConfigPayload, so a change takes effect only at the next transaction
     * start.
     */
    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    @Override
    public void setPBOCEncryConfig(
            PBOCEncryConfig pbocEncryConfig) {
        this.pbocEncryConfig = pbocEncryConfig;
    }

    /**
     * When this is non-null, prepareTrans sends the BCD form of its plain tag string as the tag
     * list instead of the default tag list.
     */
    PBOCEncryConfig getPbocEncryConfig() {
        return pbocEncryConfig;
    }

    /** EMV数据打包类 */
    static final EmvPackager emvPackager = ISOUtils.newEmvPackager();

    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> set) {
        // A new listener on each call keeps a result or error from an earlier call out of this
        // one.
        BlockingListener listener = new BlockingListener();
        EmvTransController controller = createController(listener);
        // When the controller is an EmvTransactionBase, a null other amount selects transaction
        // type 0 with flow 1, and 0.00 is sent as the amount string "0"; the steps then run on
        // another thread, so this call returns before any result.
        controller.startEmv(new BigDecimal("0.00"),null,false);
        try {
            // Returns once a listener callback has left card info or an error, or after
            // TIMEOUT_MS. An interrupt ends the wait early and stays set on the thread.
            listener.waitForResult();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // finished is true only for an approved finish, so a declined finish leaves no error and
        // ends in the null branch, the same as a timeout.
        if (listener.finished) {
            return listener.cardInfo;
        } else if (listener.error != null) {
            // An EmvTransferException, including the one onFallback builds, is rethrown unchanged;
            // any other cause is wrapped in one.
            if (listener.error instanceof EmvTransferException) {
                throw (EmvTransferException) listener.error;
            } else {
                throw new EmvTransferException("failed to get acct info!",
                        listener.error);
            }
        } else {
            return null;
        }
    }

    /**
     * Left as a no-op, so calling it on this class prepares nothing.
     */
    @Override
    public void initEmvModule(Context context) {
        // do not init emvmodule in abstract emv module
    }

    /**
     * getAccountInfo depends on the returned controller delivering its callbacks to the listener
     * it is given.
     */
    protected abstract EmvTransController createController(
            EmvControllerListener listener);

    @Override
    public void setMuitiAppSelectFlag(byte muitiAppSelectFlag) {
        // prepareTrans copies this byte into the transaction context only when it is non-zero, so
        // 0 leaves the context's own setting.
        this.muitiAppSelectFlag = muitiAppSelectFlag;
    }

    @Override
    public byte getMuitiAppSelectFlag() {
        return this.muitiAppSelectFlag;
    }

    @Override
    public void setCustomParams(byte[] customParams) {
        // The array reference is stored as given and handed to the transaction context at each
        // transaction start.
        this.customParams = customParams;
    }

    @Override
    public byte[] getCustomParams() {
        return customParams;
    }

    /**
     * 阻塞监听类时执行监听emv结束时处理事件
     */
    private class BlockingListener implements EmvControllerListener {

        /**
         * Set by onError or onFallback while holding lock; a non-null value ends waitForResult.
         */
        private Throwable error;

        /**
         * Set by onEmvFinished whether or not the transaction was approved, so any finish wakes
         * the waiter.
         */
        private EmvCardInfo cardInfo;

        /**
         * Mirrors the approved flag of onEmvFinished; getAccountInfo returns card info only when
         * this is true.
         */
        private boolean finished = false;

        /**
         * Monitor for the handoff between the callback threads and the thread blocked in
         * waitForResult.
         */
        private Object lock = new Object();

        @Override
        public void onRequestTransferConfirm(
                EmvTransController controller, EmvTransInfo transInfo)
                throws Exception {
            // Confirming straight away lets the flow pass the confirm pauses without any user
            // interaction.
            controller.transferConfirm(true);
        }

        /**
         * No application is chosen here, so the flow gets no selection from this listener.
         */
        @Override
        public void onRequestSelectApplication(
                EmvTransController controller, EmvTransInfo transInfo)
                throws Exception {

        }

        @Override
        public void onRequestPinEntry(EmvTransController controller,
                EmvTransInfo transInfo) throws Exception {

        }

        @Override
        public void onRequestOnline(EmvTransController controller,
                EmvTransInfo transInfo) throws Exception {

        }

        /**
         * 进行锁处理的等待
         * 
         * @throws InterruptedException 中断异常
         */
        void waitForResult() throws InterruptedException {
            synchronized (lock) {
                // The deadline is fixed once, so wake-ups inside the loop never stretch the total
                // wait past TIMEOUT_MS.
                long deadline = System.currentTimeMillis() + EmvModuleBase.TIMEOUT_MS;
                long left;
                // The loop rechecks after every wake-up, which covers spurious wake-ups, and stops
                // once the remaining time reaches zero, because wait(0) would block with no limit.
                while (cardInfo == null && error == null && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            }
        }

        @Override
        public void onFallback(EmvTransInfo transInfo) throws Exception {
            synchronized (lock) {
                // Fallback counts as a failure here; getAccountInfo rethrows this exception as it
                // is.
                this.error = new EmvTransferException("transfer to fallback");
                // notify is enough because only the thread in getAccountInfo waits on this
                // listener's lock.
                lock.notify();
            }

        }

        @Override
        public void onError(EmvTransController controller, Exception e) {
            synchronized (lock) {
                this.error = e;
                lock.notify();
            }
        }

        /**
         * 交易结束时处理结束
         * 
         * @param approved 交易是否同意
         * @param transInfo 返回的交易信息
         * @throws Exception 异常信息
         */
        @Override
        public void onEmvFinished(boolean approved, EmvTransInfo transInfo)
                throws Exception {
            synchronized (lock) {
                finished = approved;
                // Keeps the card number, interface device serial number, card sequence number and
                // expiry date from the finished transaction.
                cardInfo = new EmvCardInfo(transInfo.getCardNo(),
                        transInfo.getInterface_device_serial_number(),
                        transInfo.getCardSequenceNumber(),
                        transInfo.getCardExpirationDate());
                lock.notify();
            }
        }

        @Override
        public void onRequestEmvAidFinished(boolean result,
                EmvTransInfo transInfo) throws Exception {
        }
    }
}
