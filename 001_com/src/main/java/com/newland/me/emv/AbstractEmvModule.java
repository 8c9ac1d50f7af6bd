/*
 * Adds a blocking card-data read on top of the EMV module base. getAccountInfo asks the subclass's
 * createController for a transaction controller and starts a zero-amount EMV flow. It then waits
 * on a private SyncListener until the flow reports card data, an error or a fallback, or until
 * ONLINE_TIMEOUT_MS passes. The listener confirms the transfer request by itself and records each
 * result under one lock that await checks. One static EmvPackager serves tag lookups for every
 * instance, and the online PIN config sits in a volatile field so a value set on one thread is
 * seen by others.
 */
package com.newland.me.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.me.module.emv.EmvModuleBase;
import com.newland.mtypex.BaseMESeriesDevice;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Set;

public abstract class AbstractEmvModule extends EmvModuleBase implements EmvModule {

    /**
     * 48 000 ms, the upper bound on how long getAccountInfo stays blocked inside
     * SyncListener.await.
     */
    protected static final int ONLINE_TIMEOUT_MS = 48 * 1000;
    protected EmvWorkingMode workingMode = EmvWorkingMode.GENERAL;
    private volatile OnlinePinConfig onlinePinConfig;
    /**
     * Created once when the class loads and shared by every module instance;
     * getSystemSupportTagRef reads its tag mapping.
     */
    static final EmvPackager packager = ISOUtils.newEmvPackager();

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        return packager.getSupportTagMapping().get(tag);
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig onlinePinConfig) {
        this.onlinePinConfig = onlinePinConfig;
    }

    /**
     * Package-private reader for other classes in this package; it returns null until
     * setOnlinePinConfig has been called.
     */
    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    public AbstractEmvModule(BaseMESeriesDevice baseMESeriesDevice) {
        super(baseMESeriesDevice);
    }

    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> tags) {
        SyncListener syncListener = new SyncListener();
        // A zero amount is used because only the card data handed to onEmvFinished is wanted here,
        // not a payment.
        createController(syncListener).startEmv(new BigDecimal("0.00"), null, false);
        try {
            // An interrupt or the 48 s timeout ends the wait early; the result is then decided
            // from whatever the listener has recorded so far, and the interrupt stays set.
            syncListener.await();
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
        // Three outcomes: a successful finish returns the card info; a recorded error is rethrown,
        // wrapped unless it is already an EmvTransferException, and a fallback lands here too; a
        // failed finish, or a timeout with nothing recorded, returns null.
        if (syncListener.finished) {
            return syncListener.cardInfo;
        } else {
            if (syncListener.error != null) {
                if (syncListener.error instanceof EmvTransferException) {
                    throw (EmvTransferException) syncListener.error;
                } else {
                    throw new EmvTransferException("failed to get acct info!", syncListener.error);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Subclasses build the device-specific controller, and it must deliver its callbacks to the
     * given listener or getAccountInfo only returns after the timeout.
     */
    protected abstract EmvTransController createController(EmvControllerListener emvControllerListener);

    /**
     * Listener that blocks the caller until the EMV flow finishes, fails or falls back.
     */
    private class SyncListener implements EmvControllerListener {
        /**
         * True only when onEmvFinished reported success; getAccountInfo reads it after await
         * returns.
         */
        private boolean finished = false;
        /**
         * Guards the result fields, and every callback that records a result notifies on it so
         * await can recheck.
         */
        private Object lock = new Object();
        private EmvCardInfo cardInfo;
        private Throwable error;

        void await() throws InterruptedException {
            synchronized (lock) {
                // A flow that ended before this wait starts has already left its card info or error;
                // a wakeup with neither waits on until the deadline.
                long deadline = System.currentTimeMillis() + ONLINE_TIMEOUT_MS;
                long left;
                // Each wait uses only the time left, so repeated wakeups never stretch the total
                // past 48 s.
                while (cardInfo == null && error == null && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            }
        }

        @Override
        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
            synchronized (lock) {
                // A fallback is recorded as an error, so getAccountInfo throws instead of
                // returning card data.
                error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            synchronized (lock) {
                error = e;
                lock.notify();
            }
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
            // Confirms the transfer automatically, so the read needs no user step at this point.
            emvTransController.transferConfirm(true);
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo) throws Exception {
            synchronized (lock) {
                // Card info is built even when success is false, but the caller only returns it when
                // success is true.
                finished = success;
                cardInfo = new EmvCardInfo(
                        emvTransInfo.getCardNo(),
                        emvTransInfo.getInterface_device_serial_number(),
                        emvTransInfo.getCardSequenceNumber(),
                        emvTransInfo.getCardExpirationDate(),
                        emvTransInfo.getQpbocCardFunds(),
                        emvTransInfo.getPbocCardFunds());
                lock.notify();
            }
        }
    }

    /**
     * Both initializers do nothing here; a module from this class is ready once it has been
     * constructed.
     */
    @Override
    public void initEmvModule(Context context) {

    }

    @Override
    public void initEmvModule(Context context, InputStream is) {

    }
}
