/*
 * Wraps the device's EMV module: key, AID and terminal-parameter calls each send one command
 * through run, and most of them turn any exception into a false return, while the fetch calls
 * return the parsed response and let errors propagate. getEmvTransController hands out a new
 * controller for each caller. getAccountInfo drives its own controller with a zero amount and
 * blocks on a private listener until a card result or error arrives or 60 seconds pass. The
 * package-private helpers send start, second-issuance and data-query commands with that same
 * 60-second timeout. The PIN config, multi-app flag and custom params are only stored here and
 * read back through their getters.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.me.command.emv.AidCommand;
import com.newland.me.command.emv.CaPublicKeyCommand;
import com.newland.me.command.emv.EnableEmvCommand;
import com.newland.me.command.emv.GetEmvDataCommand;
import com.newland.me.command.emv.SecondIssuanceCommand;
import com.newland.me.command.emv.SetTerminalParamsCommand;
import com.newland.me.command.emv.StartEmvCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class EmvModuleImpl extends EmvModuleBase implements EmvModule {

    /**
     * Volatile, so a config set on one thread is seen by a later getOnlinePinConfig call on
     * another thread.
     */
    private volatile OnlinePinConfig onlinePinConfig;


    /**
     * Shared by runTrans, runSecondIssuance, queryTransInfo and fetchCardInfo, and converted to
     * 60000 ms by SyncEmvListener.awaitResult.
     */
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * Built once when the class loads; in this class it is used only for the supported-tag lookup
     * in getSystemSupportTagRef.
     */
    private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

    /**
     * Starts at 0x01 until setMuitiAppSelectFlag is called; here it is only stored and returned.
     */
    private byte multiAppSelectFlag = 0x01;
    /**
     * Stays null until setCustomParams is called, and the caller's array reference is kept as
     * given.
     */
    private byte[] customParams ;

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ME11EMV;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    public EmvModuleImpl(AbstractDevice abstractDevice) {
        super(abstractDevice);
    }

    @Override
    public void initEmvModule(Context context) {

    }

    @Override
    public boolean clearAllCAPublicKey(byte[] rid) {
        // Any exception from sending, including runtime device errors, ends as false, so the
        // caller cannot tell why the clear failed.
        try {
            run(CaPublicKeyCommand.clearAll(rid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends no command and returns false on every call; only the rid overload actually clears keys
     * on the device.
     */
    @Override
    public boolean clearAllCAPublicKey() {
        return false;
    }


    @Override
    public boolean deleteCAPublicKey(byte[] rid, int keyindex) {
        try {
            run(CaPublicKeyCommand.delete(rid, keyindex));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKey(byte[] ridIn, CAPublicKey capk) {
        try {
            run(CaPublicKeyCommand.add(ridIn, capk));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] dataSource) {
        try {
            run(CaPublicKeyCommand.addWithDataSource(dataSource));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends no command and returns false on every call.
     */
    @Override
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        return false;
    }

    @Override
    public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int keyindex) {
        // Unlike the add, delete and clear methods, a failure here propagates to the caller
        // instead of becoming a return value.
        return ((CaPublicKeyCommand.Response) run(CaPublicKeyCommand.fetch(rid, keyindex))).getCaPublicKey();
    }

    @Override
    public boolean clearAllAID() {
        try {
            run(AidCommand.clearAll());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addAID(AIDConfig aid) {
        try {
            run(AidCommand.add(aid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addAIDWithDataSource(byte[] dataSource) {
        try {
            run(AidCommand.addWithDataSource(dataSource));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean deleteAID(byte[] aid) {
        try {
            run(AidCommand.delete(aid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AIDConfig fetchSpecifiedAID(byte[] aid) {
        return ((AidCommand.Response) run(AidCommand.fetch(aid))).getAid();
    }

    @Override
    public List<AIDConfig> fetchAllAID() {
        return ((AidCommand.Response) run(AidCommand.fetchAll())).getAidList();
    }

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        // Looks the tag up in the packager's supported-tag mapping and sends nothing to the
        // device.
        return PACKAGER.getSupportTagMapping().get(tag);
    }

    @Override
    public boolean setTrmnlParams(TerminalConfig config) {
        try {
            run(new SetTerminalParamsCommand(config));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> requiredTag) {
        // The requiredTag argument is not read; the listener builds the card info only from the
        // finished transaction info.
        SyncEmvListener controllerListener = new SyncEmvListener();

        EmvTransControllerImpl emvTransController = new EmvTransControllerImpl(
                getOwner(), controllerListener, EmvPlugin.forAccountInfo());
        // If the listener is notified before awaitResult starts, the result is not lost, because
        // the wait loop checks cardInfo and error before it waits.
        emvTransController.startEmv(new BigDecimal("0.00"), null, false);

        try {
            controllerListener.awaitResult();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the method then goes on with whatever
            // the listener holds, which is often null.
            Thread.currentThread().interrupt();
        }
        if (controllerListener.success) {
            return controllerListener.cardInfo;
        } else if (controllerListener.error != null) {
            if (controllerListener.error instanceof EmvTransferException) {
                throw (EmvTransferException) controllerListener.error;
            } else {
                // Any error that is not already an EmvTransferException is wrapped in one, with
                // the cause kept.
                throw new EmvTransferException("failed to get acct info!", controllerListener.error);
            }
        } else {
            // Reached on timeout, on an interrupt with no result, or on a declined finish, where
            // cardInfo was set but is dropped.
            return null;
        }
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransControllerImpl(getOwner(), listener, EmvPlugin.forTransaction());
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
        this.onlinePinConfig = config;
    }

    /**
     * Package-private accessor for the config last passed to setOnlinePinConfig; it may be null.
     */
    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    EmvTransInfo runTrans(EmvTransContext emvTransContext, EmvTransInfo extra) {
        // Sends StartEmvCommand for the context, waits up to 60 seconds, and lets the response
        // build the transaction info with extra.
        return ((StartEmvCommand.Response) runWithTimeout(
                new StartEmvCommand(emvTransContext),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS)).getTransInfo(extra);
    }

    void setEmvEnabled(boolean flag) {
        // Uses plain run with no explicit timeout, unlike the other package-private helpers.
        run(new EnableEmvCommand(flag));
    }

    EmvTransInfo runSecondIssuance(SecondIssuanceRequest request, EmvTransInfo extra) {
        return ((SecondIssuanceCommand.Response) runWithTimeout(
                new SecondIssuanceCommand(request),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS
        )).getTransInfo(extra);
    }

    EmvTransInfo queryTransInfo(Set<Integer> tagRequiredList) {
        // The HashSet merges the caller's tags with the tags EmvTransInfo declares; if both name
        // the same tag, it is requested once. A null argument makes addAll throw
        // NullPointerException.
        Set<Integer> totalTagList = new HashSet<Integer>();
        totalTagList.addAll(tagRequiredList);
        // The blank instance is created only so its relative tags can be read.
        EmvTransInfo emvTransInfo = new EmvTransInfo();
        totalTagList.addAll(emvTransInfo.getRelativeTags());
        byte[] tagList = EmvModuleImpl.encodeTags(totalTagList);

        // Passes null as the extra info, so the result comes only from the returned data.
        return ((GetEmvDataCommand.Response) runWithTimeout(
                new GetEmvDataCommand(tagList),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS)).getTransInfo(null);
    }


    EmvCardInfo fetchCardInfo(Set<Integer> tagList) {
        // Builds the request like queryTransInfo, but adds the tags EmvCardInfo declares and
        // returns the response's card info.
        Set<Integer> totalTagList = new HashSet<Integer>();
        totalTagList.addAll(tagList);
        Set<Integer> cardInfoRelativeTags = EmvCardInfo.getRelativeTags(EmvCardInfo.class);
        totalTagList.addAll(cardInfoRelativeTags);
        byte[] tagListBytes = EmvModuleImpl.encodeTags(totalTagList);

        return ((GetEmvDataCommand.Response) runWithTimeout(
                new GetEmvDataCommand(tagListBytes),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS)).getCardInfo();
    }

    /**
     * Joins the bytes of each tag from ISOUtils.intToBytes in HashSet iteration order, so the
     * output order is not the order in which the caller added tags. An empty set gives an empty
     * array.
     */
    static byte[] encodeTags(Set<Integer> tagList) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        for (Integer tag : tagList) {
            byte[] buf = ISOUtils.intToBytes(tag.intValue(), true);
            try {
                bs.write(buf);
            } catch (IOException e) {
                throw new DeviceRTException(-100,
                        "init trans context required tag failed!");

            }
        }
        return bs.toByteArray();
    }

    @Override
    public void setMuitiAppSelectFlag(byte flag) {
        this.multiAppSelectFlag = flag;
    }

    @Override
    public byte getMuitiAppSelectFlag() {
        return multiAppSelectFlag;
    }

    @Override
    public void setCustomParams(byte[] customParams) {
        this.customParams = customParams;
    }

    @Override
    public byte[] getCustomParams() {
        return customParams;
    }

    /**
     * Collects the outcome of a single EMV run started by getAccountInfo.
     */
    private class SyncEmvListener implements EmvControllerListener {

        /**
         * Monitor that guards the result fields; callbacks set them and then notify the thread
         * blocked in awaitResult.
         */
        private Object lock = new Object();
        private Throwable error;
        /**
         * Set only by onEmvFinished; it stays false after an error or a fallback.
         */
        private boolean success = false;
        private EmvCardInfo cardInfo;

        /**
         * Waits in a loop so that a spurious wakeup does not end it early, and works out the
         * remaining time on each pass. For example, a wakeup at 20 s with no result leaves 40000
         * ms for the next wait.
         */
        void awaitResult() throws InterruptedException {
            synchronized (lock) {
                long deadline = System.currentTimeMillis() + TIMEOUT_SECONDS * 1000L;
                long left;
                // onEmvFinished always sets cardInfo, so both approved and declined finishes end
                // the wait.
                while (cardInfo == null && error == null && (left = deadline - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
            }
        }


        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            synchronized (lock) {
                // Records the exception and leaves success false, so getAccountInfo throws it,
                // wrapped if needed.
                this.error = e;
                lock.notify();
            }
        }

        @Override
        public void onEmvFinished(boolean approved, EmvTransInfo emvTransInfo) throws Exception {
            synchronized (lock) {
                // Both approved and declined finishes set cardInfo, but getAccountInfo returns it
                // only when approved is true.
                this.success = approved;
                this.cardInfo = new EmvCardInfo(
                        emvTransInfo.getCardNo(),
                        emvTransInfo.getInterface_device_serial_number(),
                        emvTransInfo.getCardSequenceNumber(),
                        emvTransInfo.getCardExpirationDate());
                lock.notify();
            }
        }

        @Override
        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
            synchronized (lock) {
                // A fallback counts as an error, so getAccountInfo throws an EmvTransferException
                // with the message "transfer to fallback".
                this.error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        /**
         * Left empty; this listener acts only on finish, error, fallback and transfer-confirm
         * callbacks.
         */
        @Override
        public void onRequestEmvAidFinished(boolean result, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo)
                throws Exception {

        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController,
                                               EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController,
                                             EmvTransInfo emvTransInfo) throws Exception {
            // Confirms every transfer request, so the account-info run needs no user input at this
            // step.
            emvTransController.transferConfirm(true);
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController,
                                    EmvTransInfo emvTransInfo) throws Exception {

        }

    }
}
