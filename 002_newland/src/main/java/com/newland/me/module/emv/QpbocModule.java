/*
 * Runs contactless qPBOC transactions. Each start builds a fresh QpbocPackage with the amounts,
 * type codes, requested tag list, optional PIN data and custom params. It sends the package as
 * StartQpbocCommand, or as StartEncryptedQpbocCommand when an encryption config has been set, and
 * waits up to the caller's timeout. The tag list is encoded once when the class loads from the
 * tags EmvTransInfo declares, and every package shares it. The setters store settings that later
 * starts read; the multi-app flag is only stored and returned.
 */
package com.newland.me.module.emv;

import com.newland.me.command.emv.StartEncryptedQpbocCommand;
import com.newland.me.command.emv.StartQpbocCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class QpbocModule extends AbstractModule implements QPBOCModule {

    private QpbocPackage transPackage;

    private static DeviceLogger LOG = DeviceLoggerFactory.getLogger(QpbocModule.class);

    /**
     * Set once in the static block, and every package gets this same array reference.
     */
    private static byte[] tagContext;

    static {
        // Encodes the tags EmvTransInfo declares through EmvTagCodec and logs them as hex at debug
        // level.
        Set<Integer> required = EmvTransInfo.getRelativeTags(EmvTransInfo.class);
        tagContext = EmvTagCodec.encodeTags(required);
        LOG.debug("trans context:" + Dump.getHexDump(tagContext));
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_QPBOC;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public EmvTransInfo startQPBOC(BigDecimal amt, long timeoutInMs, TimeUnit timeUnit) {
        // Uses a fixed transType 0 and cardType 11 with no remaining amount. It always sends the
        // plain command, even when pbocEncryConfig is set, and never clears the qualifiers.
        buildPackage(0, 11, amt, null);
        StartQpbocCommand trans = new StartQpbocCommand(this.transPackage);
        StartQpbocCommand.Response result = (StartQpbocCommand.Response) runWithTimeout(
                trans, timeoutInMs, timeUnit);
        return result.getTransInfo();
    }

    @Override
    public EmvTransInfo startQPBOC(int transType, int cardType, BigDecimal amt, long timeoutInMs,
                                   TimeUnit timeUnit, boolean isSupportOnlineProcedwithFinalResult) {
        return runQpboc(transType, cardType, amt, null, timeoutInMs, timeUnit, isSupportOnlineProcedwithFinalResult);
    }

    @Override
    public EmvTransInfo startQPBOC(int transType, int cardType, BigDecimal amt, BigDecimal remainingAmt, long timeoutInMs,
                                   TimeUnit timeUnit, boolean isSupportOnlineProcedwithFinalResult) {
        return runQpboc(transType, cardType, amt, remainingAmt, timeoutInMs, timeUnit, isSupportOnlineProcedwithFinalResult);
    }

    /**
     * Shared body of both configurable startQPBOC overloads; a non-null pbocEncryConfig picks the
     * encrypted command.
     */
    public EmvTransInfo runQpboc(int transType, int cardType, BigDecimal amt, BigDecimal remainingAmt, long timeoutInMs,
                                 TimeUnit timeUnit, boolean isSupportOnlineProcedwithFinalResult) {
        buildPackage(transType, cardType, amt, remainingAmt);
        if (isSupportOnlineProcedwithFinalResult) {
            // Sets tag 0x9F66 to an empty array; when the flag is false the field stays unset.
            transPackage.setTransQualifiers(new byte[0]);
        }
        EmvTransInfo info;
        if (pbocEncryConfig == null) {
            StartQpbocCommand trans = new StartQpbocCommand(this.transPackage);
            StartQpbocCommand.Response result = (StartQpbocCommand.Response) runWithTimeout(
                    trans, timeoutInMs, timeUnit);
            info = result.getTransInfo();
        } else {
            StartEncryptedQpbocCommand trans = new StartEncryptedQpbocCommand(this.transPackage, pbocEncryConfig);
            StartEncryptedQpbocCommand.Response result = (StartEncryptedQpbocCommand.Response) runWithTimeout(
                    trans, timeoutInMs, timeUnit);
            info = result.getTransInfo();
        }
        return info;
    }

    /**
     * Builds its package inline with flow type 0 instead of the 6 used by buildPackage, and never
     * adds PIN config data. Otherwise it follows the same steps and command choice as runQpboc.
     */
    @Override
    public EmvTransInfo getContactlessAid(int transType, int cardType, BigDecimal amt, BigDecimal remainingAmt, long timeoutInMs,
                                          TimeUnit timeUnit, boolean isSupportOnlineProcedwithFinalResult) {
        EmvTransInfo info;
        this.transPackage = new QpbocPackage();
        this.transPackage.setFlowType(0);
        this.transPackage.setTransType(transType);
        this.transPackage.setCardType(cardType);
        if (amt != null) {
            this.transPackage.setAmount(formatAmount(amt));
        }
        this.transPackage.setTagList(tagContext);
        // Only a strictly positive remaining amount is sent; a zero or negative one leaves tag
        // 0x9F03 unset.
        if (remainingAmt != null && remainingAmt.compareTo(BigDecimal.ZERO) > 0) {
            this.transPackage.setOtherAmount(formatAmount(remainingAmt));
        }
        this.transPackage.setCustomParams(customParams);
        if (isSupportOnlineProcedwithFinalResult) {
            this.transPackage.setTransQualifiers(new byte[0]);
        }

        if (pbocEncryConfig == null) {
            StartQpbocCommand trans = new StartQpbocCommand(this.transPackage);
            StartQpbocCommand.Response result = (StartQpbocCommand.Response) runWithTimeout(
                    trans, timeoutInMs, timeUnit);
            info = result.getTransInfo();
        } else {
            StartEncryptedQpbocCommand trans = new StartEncryptedQpbocCommand(this.transPackage, pbocEncryConfig);
            StartEncryptedQpbocCommand.Response result = (StartEncryptedQpbocCommand.Response) runWithTimeout(
                    trans, timeoutInMs, timeUnit);
            info = result.getTransInfo();
        }
        return info;
    }


    /**
     * Replaces transPackage on each call, so any package built earlier is no longer held by the
     * module.
     */
    private void buildPackage(int transType, int cardType, BigDecimal amt, BigDecimal remainingAmt) {
        this.transPackage = new QpbocPackage();
        this.transPackage.setFlowType(6);
        this.transPackage.setTransType(transType);
        this.transPackage.setCardType(cardType);
        if (amt != null) {
            this.transPackage.setAmount(formatAmount(amt));
        }

        this.transPackage.setTagList(tagContext);

        if (remainingAmt != null && remainingAmt.compareTo(BigDecimal.ZERO) > 0) {
            this.transPackage.setOtherAmount(formatAmount(remainingAmt));
        }

        // The PIN payload is built only when a config has been set, using the same helper that the
        // EMV controller uses.
        if (onlinePinConfig != null) {
            this.transPackage.setPinConfigData(EmvTransControllerImpl.buildPinConfigPayload(onlinePinConfig));
        }

        this.transPackage.setCustomParams(customParams);
    }

    public QpbocModule(AbstractDevice abstractDevice) {
        super(abstractDevice);
    }

    /**
     * Rounds half-up to two decimals, then converts to minor units as a decimal string. For
     * example, 12.345 becomes 12.35, then 1235, and the result is "1235". 10000000000.00 gives
     * 1000000000000, which is over the 12-digit limit, so it throws.
     */
    private String formatAmount(BigDecimal amount) {
        BigDecimal scaled = amount.setScale(2, RoundingMode.HALF_UP);
        BigInteger minorUnits = scaled.multiply(new BigDecimal("100")).toBigInteger();
        long value = minorUnits.longValue();
        if (value > 999_999_999_999l) {
            throw new IllegalArgumentException("amt out of range:" + value);
        }
        return Long.toString(value);
    }

    /**
     * Null until setPBOCEncryConfig is called; while it is null, both runQpboc and
     * getContactlessAid send the plain command.
     */
    private PBOCEncryConfig pbocEncryConfig;

    private volatile OnlinePinConfig onlinePinConfig;
    /**
     * Starts at 0, unlike the 0x01 default in EmvModuleImpl, and is only stored and returned.
     */
    private byte multiAppSelectFlag;
    /**
     * Copied into every package that this module builds, including when it is null.
     */
    private byte[] customParams;


    @Override
    public void setPBOCEncryConfig(PBOCEncryConfig pbocEncryConfig) {
        this.pbocEncryConfig = pbocEncryConfig;
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
        this.onlinePinConfig = config;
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
    public byte[] getCustomParams() {
        return customParams;
    }

    @Override
    public void setCustomParams(byte[] customParams) {
        this.customParams = customParams;
    }

}
