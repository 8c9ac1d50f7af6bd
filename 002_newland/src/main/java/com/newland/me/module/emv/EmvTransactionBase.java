/*
 * Drives an EMV kernel through a sequence of steps as a state machine, handing each kernel result
 * to listener callbacks. A start call resets the subclass context, builds an EmvTransContext from
 * the module configuration, then calls runNextStep on a new thread; runNextStep chooses the next
 * step, turns it into a kernel step code, calls the subclass runKernel and passes the result to a
 * StepHandler. The handler either goes on to the next step, pauses for a listener reply (transfer
 * confirm, application selection, online request), or ends the run through completeTrans, which
 * calls finishKernel only while the step is not yet FINISHED. Listener callbacks mostly run on new
 * threads, and the replies transferConfirm, selectApplication and secondIssuance restart the
 * machine. currentStep, transInfo and transContext are shared between these threads, and step
 * changes lock on the enum value currentStep holds.
 */
package com.newland.me.module.emv;

import com.newland.me.command.security.PinInputRequest;
import com.newland.me.protocol.codec.IntegerCodec;
import com.newland.me.module.cardreader.CardReaderModuleImpl;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.common.Const;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * emv交易引擎该类为emv交易狀態机，主要在流转交易步骤
 */
public abstract class EmvTransactionBase implements EmvTransController {
    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvTransactionBase.class);
    /**
     * Result codes returned by the kernel through getExecuteRslt; DefaultStepHandler.handle and
     * processSecondIssuance choose the next action from them.
     */
    public static final int RESULT_CONTINUE = 0;// 引擎流转中
    public static final int RESULT_APPROVED = 1;// 交易通过
    public static final int RESULT_DECLINED = 2; // 交易拒绝
    /**
     * Returned after ACTION_ANALYSIS, this sets pinBypassed, which sends the run to the online
     * step.
     */
    public static final int RESULT_RETRY = 3;
    public static final int RESULT_REFUSED = 4;// 交易终止
    public static final int RESULT_ABORT_CARD = 252;// IC 卡被取消
    public static final int RESULT_CANCEL = 254;
    public static final int RESULT_ERROR = 255;// EMV 引擎错误
    public static final int RESULT_SELECT_APP = 240; // 多应用选择
    public static final int RESULT_PIN_ENTRY = 241; // 成功获取ＡＩＤ不开启联机密码输入
    public static final int PBOC_STEP_INIT = 0;
    public static final int PBOC_STEP_AID = 1;
    public static final int PBOC_STEP_PIN = 2;
    public static final int PBOC_STEP_ONLINE = 3;
    public static final int PBOC_STEP_CONFIRM = 4;
    public static final int PBOC_STEP_FINISH = 5;
    public static final int PBOC_STEP_RESERVED_6 = 6;
    public static final int PBOC_STEP_RESERVED_7 = 7;
    public static final int PBOC_STEP_RESERVED_8 = 8;
    /**
     * The two-argument constructor keeps this default list; the three-argument one replaces it.
     */
    private List<EmvPlugin> stepList = EmvPlugin.defaultSteps();
    /**
     * Volatile because callbacks read and change it on other threads; the synchronized blocks lock
     * on the enum value it holds at that moment.
     */
    private volatile EmvPlugin currentStep = EmvPlugin.START;
    /**
     * Maps the steps that run the kernel to the step code sent in the context, for example
     * CARDHOLDER_VERIFY to 4; runNextStep throws for a step with no entry.
     */
    private static Map<EmvPlugin, Integer> stepCodeMap = new HashMap<EmvPlugin, Integer>();
    /**
     * Default tag list, encoded once in the static block and used whenever no PBOC encryption
     * config is set.
     */
    private static byte[] relativeTagBytes;
    /**
     * Set when ACTION_ANALYSIS returns RESULT_RETRY; runNextStep then goes to ONLINE instead of
     * FINISHED. prepareTrans clears it for each run.
     */
    private boolean pinBypassed = false;
    private EmvTransInfo transInfo;
    private EmvTransContext transContext;
    /**
     * Stored by secondIssuance just before it restarts the machine, and read by
     * processSecondIssuance.
     */
    private SecondIssuanceRequest secondIssuanceRequest;
    private EmvControllerListener listener;
    private Device device;
    private CardReaderModuleImpl cardReaderModule;
    private OnlinePinConfig onlinePinConfig;
    private PBOCEncryConfig pbocEncryConfig;
    /**
     * Steps that have no entry here are handled by a new DefaultStepHandler.
     */
    private final Map<EmvPlugin, StepHandler> stepHandlers = new HashMap<EmvPlugin, StepHandler>();

    static {
        stepCodeMap.put(EmvPlugin.SELECT_AID, 0);
        stepCodeMap.put(EmvPlugin.READ_CARD, 1);
        stepCodeMap.put(EmvPlugin.CARDHOLDER_VERIFY, 4);
        stepCodeMap.put(EmvPlugin.ACTION_ANALYSIS, 6);
        stepCodeMap.put(EmvPlugin.EXTRA_CONFIRM, 8);

        // Tags are gathered from the EmvTransInfo class and encoded once for all instances.
        Set relativeTags = EmvTransInfo.getRelativeTags(EmvTransInfo.class);
        // 获取相关ＴＡＧ
        relativeTagBytes = EmvTagListCodec.encode(relativeTags);
        logger.debug("trans context:" + Dump.getHexDump(relativeTagBytes));
    }

    /**
     * 开启线程调用操作（回调）
     * 
     * @param runnable runnable接口
     */
    private void runAsync(Runnable runnable) {
        // Each callback gets its own thread, so a listener that calls back into this controller
        // does not block the thread that started the callback.
        new Thread(runnable).start();
    }

    protected EmvTransactionBase(Device device, EmvControllerListener listener, List<EmvPlugin> stepList) {
        this.listener = listener;
        this.device = device;
        // The card reader module is kept so supportsModule can pick the media type in
        // prepareTrans.
        this.cardReaderModule = (CardReaderModuleImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        this.stepList = stepList;
        initStepHandlers();
    }

    protected EmvTransactionBase(Device device, EmvControllerListener listener) {
        this.listener = listener;
        this.device = device;
        this.cardReaderModule = (CardReaderModuleImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        initStepHandlers();
    }

    /**
     * 初始化步骤处理对象
     */
    private void initStepHandlers() {
        // READ_CARD and EXTRA_CONFIRM wait for the listener's transfer confirmation instead of
        // moving on by themselves.
        stepHandlers.put(EmvPlugin.READ_CARD, new TransferConfirmStepHandler());
        stepHandlers.put(EmvPlugin.EXTRA_CONFIRM, new TransferConfirmStepHandler());
    }

    /**
     * 功能： 判断读卡模块是否支持该模块类型
     * 
     * @param module 判断的模块类型
     * @return true|false
     */
    protected boolean supportsModule(ModuleType module) {
        ModuleType[] support = this.cardReaderModule.getSupportedModuleTypes();
        // A null support list counts as supporting nothing.
        if (support == null) {
            return false;
        }
        for (ModuleType t : support) {
            if (module == t) {
                return true;
            }
        }
        return false;
    }

    /**
     * 功能： 准备交易数据
     * 
     * @param transType 输入类型
     * @param amount 主量
     * @param otherAmount 次量
     * @param supportOnlinePin 联机pin码支持
     */
    private void prepareTrans(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {
        // A new context for each run keeps fields from the previous run out of this one.
        transContext = new EmvTransContext();
        pinBypassed = false;
        EmvModuleBase config = createModuleConfig();
        // Contact IC support is checked first, so a reader that supports both contact and
        // contactless gets media type 0; with neither, the subclass getMediaType decides, and by
        // default it throws.
        if (supportsModule(ModuleType.COMMON_ICCARD)) {
            this.transContext.setMediaType(0);
        } else if (supportsModule(ModuleType.COMMON_NCCARD)) {
            this.transContext.setMediaType(1);
        } else {
            this.transContext.setMediaType(getMediaType());
        }

        this.transContext.setTransType(transType);
        // The flowType argument is stored as the flow type.
        this.transContext.setFlowType(flowType);
        // Amounts are sent in minor units, and a null amount leaves the context field unset.
        if (amount != null) {
            transContext.setAmount(formatAmount(amount));
        }
        if (otherAmount != null) {
            transContext.setOtherAmount(formatAmount(otherAmount));
        }
        transContext.setSupportOnlinePin(supportOnlinePin);
        // Kept on this object for getOnlinePinConfig as well as being packed into the context.
        this.onlinePinConfig = config.getOnlinePinConfig();
        if (onlinePinConfig != null) {
            transContext.setPinConfig(buildPinConfigPayload(onlinePinConfig));
        }
        pbocEncryConfig = config.getPbocEncryConfig();
        // Without an encryption config the default tag list is sent; with one, its plain tag
        // string converted by ISOUtils.str2bcd takes its place.
        if (pbocEncryConfig == null) {
            transContext.setTagList(relativeTagBytes);
        } else {
            transContext.setTagList(ISOUtils.str2bcd(pbocEncryConfig.getPlainTag(), true));
        }
        if (config.getMuitiAppSelectFlag() != 0) {
            transContext.setMultiAppSelectFlag(config.getMuitiAppSelectFlag());
        }
        // Custom params are passed on even when null.
        transContext.setCustomParams(config.getCustomParams());
    }

    /**
     * 功能： 创建一个相应的载荷数据，并返回
     * 
     * @param onlinePinConfig 联机pin码设置
     * @return 字节数据buffer
     */
    static byte[] buildPinConfigPayload(OnlinePinConfig onlinePinConfig) {
        // The payload is written in a fixed order: key index, PIN manage type, one zero byte, 20
        // filler bytes, the working key length from ISOUtils.intToBCD(length, 4, true) and the key
        // bytes, max input length, 10 padding bytes, the bypass flag, the timeout, then the prompt
        // length in the same BCD form followed by the prompt bytes.
        if (onlinePinConfig != null) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int index = -1;
                byte[] wk = null;
                WorkingKey workingKey = onlinePinConfig.getWorkingKey();
                // Thrown inside the try, so the caller sees it wrapped in an EmvTransferException.
                if (workingKey == null) {
                    throw new IllegalArgumentException("wk should not be null!");
                }
                // Both branches send the key index; only an external working key also sends its
                // bytes, otherwise the length written is 0 and no key bytes follow.
                if (workingKey.isUsingOutWK()) {
                    index = workingKey.getIndex();
                    wk = workingKey.getWk();
                } else {
                    index = workingKey.getIndex();
                    wk = new byte[0];
                }

                PinManageType pinType = onlinePinConfig.getPinManageType();
                int pinLen = onlinePinConfig.getInputMaxLen();

                byte[] pinPadding = onlinePinConfig.getPinPadding();

                boolean pinBypass = onlinePinConfig.isEnterEnabled();
                int timeout = onlinePinConfig.getTimeout();

                String prompt = onlinePinConfig.getDisplayContent();

                IntegerCodec integerCodec = new IntegerCodec();
                buffer.write(integerCodec.pack(index));
                buffer.write(new PinInputRequest.PinManageTypeSerializer().pack(pinType));
                buffer.write(0);
                byte[] padding = new byte[20];
                Arrays.fill(padding, (byte) 0x46);
                buffer.write(padding);

                buffer.write(ISOUtils.intToBCD(wk.length, 4, true));
                buffer.write(wk);

                // IntegerCodec packs the max length, the bypass flag and the timeout the same way
                // it packs the index.
                buffer.write(integerCodec.pack(pinLen));

                // A null padding becomes ten zero bytes; a supplied padding must be exactly 10
                // bytes or the build fails.
                if (pinPadding == null) {
                    pinPadding = new byte[10];
                    Arrays.fill(pinPadding, (byte) 0x00);
                }
                if (pinPadding.length != 10) {
                    throw new EmvTransferException("pin padding length should be 10!");
                }
                buffer.write(pinPadding);
                // The enter-enabled setting is written as 1 when true and 0 when false.
                if (pinBypass) {
                    buffer.write(integerCodec.pack(1));
                } else {
                    buffer.write(integerCodec.pack(0));
                }
                buffer.write(integerCodec.pack(timeout));

                // The prompt is encoded with Const.DEFAULT_CHARSET, and its length is taken in
                // bytes after encoding; a null prompt fails here and is wrapped by the catch
                // below.
                byte[] promptBytes = prompt.getBytes(Const.DEFAULT_CHARSET);
                buffer.write(ISOUtils.intToBCD(promptBytes.length, 4, true));

                buffer.write(promptBytes);

                byte[] payload = buffer.toByteArray();
                logger.debug("pin config payload:" + Dump.getHexDump(payload));
                return payload;

            } catch (Exception e) {
                // Every failure above, including the IllegalArgumentException for a missing key,
                // reaches the caller as an EmvTransferException with the original as its cause.
                throw new EmvTransferException("failed to create pinconfg payload:" + e.getMessage(), e);
            }
        } else {
            return null;
        }
    }

    /**
     * 功能： 获取媒体类型
     * 
     * @return 媒体类型
     */
    protected int getMediaType() {
        // Reached only when the reader supports neither contact IC nor contactless, unless a
        // subclass overrides it.
        throw new EmvTransferException("should not start an emv transfer without mediatype!");
    }

    /**
     * 功能： 根据条件处理数据结果
     * 
     * @param amt 数字处理
     * @return 返回通过数字转变成字符串
     */
    private String formatAmount(BigDecimal amt) {
        // For example 12.345 rounds HALF_UP to 12.35, becomes 1235.00 after multiplying by 100,
        // and is returned as "1235"; anything above 999999999999 minor units is rejected.
        BigDecimal t = amt.setScale(2, RoundingMode.HALF_UP);
        t = t.multiply(new BigDecimal("100"));
        long amount = t.toBigInteger().longValue();
        if (amount > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + amount);
        }
        return Long.toString(amount);
    }

    /**
     * 功能： aid结果数据完成后调用该函数处理
     * 
     * @param result 结果的判断真假
     * @param transInfo 传递的交易记录数据
     */
    private void notifyAidFinished(boolean result, final EmvTransInfo transInfo) {
        // A listener exception ends the run through handleError.
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRequestEmvAidFinished(result, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }

        });
    }

    /**
     * 功能： emv 流转到下一步
     */
    protected void runNextStep() {
        try {
            // Without this check, synchronizing on a null currentStep would throw a
            // NullPointerException; this way the failure carries a clear message and still goes to
            // handleError.
            if (currentStep == null) {
                throw new EmvTransferException("current step should not be null!");
            }
            EmvPlugin nextStep = null;
            synchronized (currentStep) {
                // After ACTION_ANALYSIS the next step depends on pinBypassed, and ONLINE is always
                // followed by SECOND_ISSUANCE; every other step takes the next entry of stepList.
                if (currentStep == EmvPlugin.ACTION_ANALYSIS) {
                    if (pinBypassed) {
                        nextStep = EmvPlugin.ONLINE;
                    } else {
                        nextStep = EmvPlugin.FINISHED;
                    }
                } else if (currentStep == EmvPlugin.ONLINE) {
                    nextStep = EmvPlugin.SECOND_ISSUANCE;
                } else {
                    nextStep = currentStep.next(stepList);
                }
            }
            // Running off the end of the step list ends the run as approved.
            if (nextStep == null) {
                stopTrans(true);
            } else if (nextStep == EmvPlugin.ONLINE) {
                // ONLINE runs no kernel step; it asks the listener, and the run carries on only
                // when secondIssuance is called.
                moveToOnline(this.transInfo);
            } else if (nextStep == EmvPlugin.SECOND_ISSUANCE) {
                processSecondIssuance();
            } else if (nextStep == EmvPlugin.FINISHED) {
                this.stopTrans(true);
            } else {// normal pboc steps
                // Only an ordinary step is stored in currentStep here; the ONLINE, SECOND_ISSUANCE
                // and FINISHED transitions are made by the methods called above.
                currentStep = nextStep;
                Integer nextPbocStep = stepCodeMap.get(currentStep);
                if (nextPbocStep == null) {
                    throw new EmvTransferException("unknown step translate to pboc step:" + nextStep);
                }
                transContext.setStep(nextPbocStep);
                // transInfo is created on first use and passed from step to step; runKernel
                // returns the object to keep.
                if (transInfo == null) {
                    this.transInfo = new EmvTransInfo();
                }
                transInfo = runKernel(transContext, transInfo);
                StepHandler handler = stepHandlers.get(currentStep);
                if (handler == null) {
                    handler = new DefaultStepHandler();
                }
                // The handler reads the new transInfo and decides whether to continue, pause or
                // stop; an exception it throws falls into the catch below.
                handler.handle();
            }

        } catch (Exception e) {
            // any exception happened during the process, should invoke the finish api
            handleError(e);
        }
    }

    /**
     * 功能： 处理第二次启动
     */
    private void processSecondIssuance() {
        // This runs only as the step after ONLINE, and any other current step is refused.
        if (currentStep == null) {
            throw new EmvTransferException("not accepted step:" + currentStep);
        }

        synchronized (currentStep) {
            if (currentStep != EmvPlugin.ONLINE) {
                throw new EmvTransferException("not accepted step:" + currentStep);
            }
            currentStep = EmvPlugin.SECOND_ISSUANCE;
        }
        if (this.secondIssuanceRequest != null) {
            try {
                // The second issuance gets a new result object instead of the one used for the
                // earlier steps.
                transInfo = new EmvTransInfo();
                transInfo = runSecondIssuance(transContext, secondIssuanceRequest, transInfo);
                Integer processingCode = transInfo.getExecuteRslt();
                if (processingCode == null) {
                    throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
                }
                // APPROVED finishes the kernel as approved and DECLINED, REFUSED or ERROR as not
                // approved; any other code is thrown and, through the catch, ends the run with
                // handleError.
                switch (processingCode) {
                    case RESULT_APPROVED:
                        completeTrans(true);
                        break;
                    case RESULT_DECLINED:
                        completeTrans(false);
                        break;
                    case RESULT_REFUSED:
                        completeTrans(false);
                        break;
                    case RESULT_ERROR:
                        completeTrans(false);
                        break;
                    default:
                        throw new ProcessEmvStepException(processingCode, "unknown processingCode:" + processingCode
                                + ",currentStep:" + currentStep);
                }
            } catch (Exception e) {
                this.handleError(e);
            }

        } else {
            // Thrown to runNextStep, whose catch passes it to handleError.
            throw new EmvTransferException("second issuance request should not be null!");
        }

    }

    /**
     * 功能： 完成交易
     * 
     * @param approved 同意交易
     */
    private void completeTrans(boolean approved) {
        // Setting FINISHED before calling finishKernel makes a second call return early, so
        // handleError after a failed finishKernel does not call the kernel again.
        synchronized (currentStep) {
            if (currentStep == EmvPlugin.FINISHED) {
                return;
            } else {
                currentStep = EmvPlugin.FINISHED;
            }
        }
        finishKernel(transContext, approved);
    }

    /**
     * 功能： 处理异常信息
     * 
     * @param e 异常处理
     */
    protected void handleError(Exception e) {
        // The kernel is finished as not approved first; a failure there is only logged, and the
        // original error is published in every case.
        try {
            completeTrans(false);
        } catch (Exception finishException) {
            logger.error("invoke emv finish command failed!", finishException);
        } finally {
            // publish the error cause
            publishError(e);
        }
    }

    /**
     * 功能： 异常断开交易处理
     */
    protected void abortTrans() {
        // The fallback callback fires even when finishing the kernel fails.
        try {
            completeTrans(false);
        } catch (Exception e) {
            handleError(e);
        } finally {
            notifyFallback(transInfo);
        }
    }

    /**
     * The finished callback always fires with the given flag and the current transInfo; if
     * completing fails, handleError also publishes an error, so the listener may receive both.
     */
    protected void stopTrans(boolean success) {
        try {
            completeTrans(success);
        } catch (Exception e) {
            handleError(e);
        } finally {
            notifyFinished(success, transInfo);
        }
    }

    /**
     * 功能： 提示回调
     * 
     * @param transInfo 传递的交易记录数据
     */
    private void notifyFallback(final EmvTransInfo transInfo) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onFallback(transInfo);
                } catch (Exception e) {
                    handleError(e);
                }

            }
        });
    }

    /**
     * 功能： 错误回调
     * 
     * @param e 发生的异常处理
     */
    private void publishError(final Exception e) {
        // A listener failure here is only logged and not passed to handleError, which would
        // publish another error.
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("publish emv error!", e);
                    listener.onError(EmvTransactionBase.this, e);
                } catch (Exception e) {
                    logger.error("do listener onEmvError meeting error!", e);
                }
            }
        });
    }

    /**
     * 功能： 请求在线
     * 
     * @param transInfo 传递的交易记录数据
     */
    private void requestOnline(final EmvTransInfo transInfo) {
        // The listener is expected to answer with secondIssuance, which restarts the machine.
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRequestOnline(EmvTransactionBase.this, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }

            }
        });

    }

    /**
     * 功能： 发送完成
     * 
     * @param success 同意交易，也可以是请求完成
     * @param transInfo 传递的交易记录数据
     */
    private void notifyFinished(final boolean success, final EmvTransInfo transInfo) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onEmvFinished(success, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }

            }
        });

    }

    /**
     * 功能： 转到联机步骤
     * 
     * @param transInfo 传递的交易记录数据
     * @throws Exception 异常捕捉
     */
    private void moveToOnline(EmvTransInfo transInfo) throws Exception {
        // Only ACTION_ANALYSIS may move to ONLINE; the exception reaches runNextStep's catch.
        synchronized (currentStep) {
            if (currentStep != EmvPlugin.ACTION_ANALYSIS) {
                throw new EmvTransferException("not accepted step:" + currentStep);
            }
            currentStep = EmvPlugin.ONLINE;
        }
        requestOnline(transInfo);
    }

    /**
     * 功能： 真正进行交易
     * 
     * @param transType 输入类型
     * @param amount 主量
     * @param otherAmount 次量
     * @param supportOnlinePin 联机pin码支持
     */
    protected void startTrans(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {
        // prepareTrans runs on the caller's thread, so a configuration error reaches the caller
        // directly, while the steps run on a new thread.
        resetContext();
        currentStep = EmvPlugin.START;
        prepareTrans(transType, flowType, amount, otherAmount, supportOnlinePin);
        new Thread(new Runnable() {

            @Override
            public void run() {
                runNextStep();
            }

        }).start();
    }

    /**
     * 功能： 获取ＡＩＤ
     * 
     * @param transType 输入类型
     * @param amount 主量
     * @param otherAmount 次量
     * @param supportOnlinePin 联机pin码支持
     */
    protected void getEmvAid(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {

        // Unlike startTrans, this runs only the SELECT_AID step, on the caller's thread, and its
        // result goes through the handler as usual; errors from prepareTrans are outside the try
        // and reach the caller.
        resetContext();

        prepareTrans(transType, flowType, amount, otherAmount, supportOnlinePin);

        try {
            currentStep = EmvPlugin.SELECT_AID;
            // This step has kernel step code 0 in stepCodeMap.
            transContext.setStep(stepCodeMap.get(EmvPlugin.SELECT_AID));
            if (this.transInfo == null) {
                this.transInfo = new EmvTransInfo();
            }
            this.transInfo = runKernel(transContext, this.transInfo);
            StepHandler stepHandler = stepHandlers.get(currentStep);
            if (stepHandler == null) {
                stepHandler = new DefaultStepHandler();
            }
            stepHandler.handle();
        } catch (Exception e) {
            // should also handle exception
            handleError(e);
        }
    }

    /**
     * 功能： 交易运行提供的回调函数
     * 
     * @param emvTransContext emv交易的上下文数据
     * @param transInfo 传递的交易记录数据
     * @return 交易记录数据内容
     */
    public abstract EmvTransInfo runKernel(EmvTransContext emvTransContext, // emv交易的上下文数据
            EmvTransInfo transInfo);// emv交易的返回信息

    /**
     * 功能： 交易运行二次提交数据给调用者余下的数据
     * 
     * @param emvTransContext 交易的上下文数据
     * @param secondIssuanceRequest 保存二次提交数据接口
     * @param transInfo 传递的交易记录数据
     * @return 交易余下的数据内容
     */
    protected abstract EmvTransInfo runSecondIssuance(EmvTransContext emvTransContext, SecondIssuanceRequest secondIssuanceRequest,
            EmvTransInfo transInfo);// emv交易的返回信息

    /**
     * 功能： 交易运行完成后携带余下的数据交给调用者处理
     * 
     * @param emvTransContext 交易的上下文数据
     * @param approved 交易同意拒绝，异或如果为没有完成而取消后续
     */
    protected abstract void finishKernel(EmvTransContext emvTransContext, // emv交易的上下文数据
            boolean approved); // 是否授权

    /**
     * @see EmvTransController#startEmv(int, int, BigDecimal, boolean)
     */
    @Override
    public void startEmv(int transType, int flowType, BigDecimal amount, boolean supportOnlinePin) {
        this.startTrans(transType, flowType, amount, null, supportOnlinePin);
    }

    @Override
    public void getEmvAID(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {
        this.getEmvAid(transType, flowType, amount, otherAmount, supportOnlinePin);
    }

    protected abstract void resetContext();

    @Override
    public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {
        // An other amount above zero selects transaction type 4 and is sent; zero or null selects
        // type 0 without it, and both use flow type 1. For example an other amount of 0.00
        // compares equal to zero and gives type 0.
        if (otherAmount != null && otherAmount.compareTo(new BigDecimal("0.00")) > 0) {
            startTrans(4, 1, amount, otherAmount, supportOnlinePin);
        } else {
            startTrans(0, 1, amount, null, supportOnlinePin);
        }
    }

    @Override
    public void startEmv(int transType, int flowType, BigDecimal amount, BigDecimal otherAmount, boolean supportOnlinePin) {
        this.startTrans(transType, flowType, amount, otherAmount, supportOnlinePin);
    }

    /**
     * @see EmvTransController#sendPinInputResult
     */
    @Override
    public void sendPinInputResult(int rslt, byte[] pinBlock) {

    }

    /**
     * @see EmvTransController#transferConfirm
     */
    @Override
    public void transferConfirm(boolean confirm) {
        // true restarts the step sequence on the caller's thread; false ends the run as not
        // approved and sends the finished callback.
        if (confirm) {
            runNextStep();
        } else {
            stopTrans(false);
        }
    }

    /**
     * @see EmvTransController#secondIssuance
     */
    @Override
    public EmvTransInfo secondIssuance(SecondIssuanceRequest secondIssuanceRequest) {
        // runNextStep runs the second issuance on this thread, so the returned transInfo is its
        // result when that step ran.
        this.secondIssuanceRequest = secondIssuanceRequest;
        runNextStep();
        return this.transInfo;
    }

    @Override
    public void cancelEmv() {
        // A plain cancel reports the run as not successful.
        cancelEmv(false);
    }

    @Override
    public void cancelEmv(boolean affectAutoTransfer) {
        // When the run is already FINISHED, the kernel is not called again, but the finished
        // callback still fires.
        this.stopTrans(affectAutoTransfer);

    }

    public List<EmvPlugin> getStepList() {
        return stepList;
    }

    public EmvPlugin getCurrentStep() {
        return currentStep;
    }

    public boolean isPinBypassed() {
        return pinBypassed;
    }

    public EmvTransInfo getTransInfo() {
        return transInfo;
    }

    public EmvTransContext getTransContext() {
        return transContext;
    }

    public SecondIssuanceRequest getSecondIssuanceRequest() {
        return secondIssuanceRequest;
    }

    public EmvControllerListener getListener() {
        return listener;
    }

    public Device getDevice() {
        return device;
    }

    protected abstract EmvModuleBase createModuleConfig();

    public OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    /**
     * 功能： 多数据应用的选择
     * 
     * @param appId 应用程序ＩＤ
     */
    @Override
    public void selectApplication(byte[] appId) {
        // Resetting to START makes the next runNextStep take the step that follows START in the
        // step list again, now with select status 1 and the chosen AID in the context.
        this.currentStep = EmvPlugin.START;
        transContext.setSelectStatus(1);
        transContext.setSelectedAid(appId);
        runNextStep();
    }

    private void notifySelectApplication(EmvTransInfo transInfo) {
        try {
            // Runs on the current thread, unlike the other callbacks, and a listener exception is
            // only printed, so the run just waits for selectApplication.
            listener.onRequestSelectApplication(this, transInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 步骤回调类,可用会来处理步骤中的回调,该类本身是类似的多态机制
     */
    private interface StepHandler {
        void handle();

    }

    /**
     * 默认的状态机类，这为一个具体化子类不会处理联机信息
     */
    private class DefaultStepHandler implements StepHandler {

        /**
         * false makes a RESULT_CONTINUE go on to the next step on the same thread.
         */
        protected boolean isAsyncOnline(int statusCode) {
            return false;
        }

        protected void onOnlineStep(int statusCode) {

        }

        /**
         * 功能： 是否请求取消
         * 
         * @param code 请求取消代号
         * @return true|false
         */
        private boolean isCancelCode(int code) {
            return code == RESULT_CANCEL;
        }

        @Override
        public void handle() {
            // A missing result ends the run through handleError instead of being dispatched.
            if (transInfo == null || transInfo.getExecuteRslt() == null) {
                handleError(new ProcessEmvStepException(-1, "processing meet unknown rslt:"
                        + (transInfo == null ? "transInfo == null" : "processCode == null")));
                return;
            }
            final Integer processingCode = transInfo.getExecuteRslt();
            // The checks run in this order: retry after analysis, then PIN entry after AID
            // selection (which only reports AID finished and runs no further step), then decline,
            // error or card abort, then approval after analysis, continue, cancel and application
            // selection.
            if (currentStep == EmvPlugin.ACTION_ANALYSIS && processingCode == RESULT_RETRY) {
                pinBypassed = true;
                runNextStep();
            } else if (currentStep == EmvPlugin.SELECT_AID && processingCode == RESULT_PIN_ENTRY) {
                notifyAidFinished(true, transInfo);
            } else {
                if (processingCode == RESULT_DECLINED || processingCode == RESULT_ERROR || processingCode == RESULT_ABORT_CARD) {
                    stopTrans(false);
                } else if (currentStep == EmvPlugin.ACTION_ANALYSIS && processingCode == RESULT_APPROVED) {// offline approved
                    stopTrans(true);
                } else if (processingCode == RESULT_CONTINUE) {
                    // In async mode the run pauses after this step until the listener replies, for
                    // example with transferConfirm.
                    if (isAsyncOnline(processingCode)) {
                        runAsync(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    onOnlineStep(processingCode);
                                } catch (Exception e) {
                                    handleError(e);
                                }

                            }
                        });
                    } else {
                        runNextStep();
                    }
                } else if (isCancelCode(processingCode)) {
                    // Cancel ends with the fallback callback instead of the finished callback.
                    abortTrans();
                } else if (processingCode == RESULT_SELECT_APP) { // APP_SELECTION
                    // The run pauses until the listener calls selectApplication.
                    notifySelectApplication(transInfo);
                } else {
                    // Propagates to the caller's catch, runNextStep or getEmvAid, which calls
                    // handleError.
                    throw new ProcessEmvStepException(processingCode, "unknown processingCode:" + processingCode
                            + ",currentStep:" + currentStep);
                }
            }
        }
    }

    /**
     * 交易处理类
     */
    private class TransferConfirmStepHandler extends DefaultStepHandler implements StepHandler {

        @Override
        protected boolean isAsyncOnline(int statusCode) {
            // Makes every RESULT_CONTINUE of READ_CARD and EXTRA_CONFIRM wait for confirmation
            // instead of going on at once.
            return true;
        }

        @Override
        protected void onOnlineStep(int statusCode) {
            try {
                // Runs on its own thread; the run goes on only when the listener calls
                // transferConfirm, as BlockingListener in EmvModuleBase does with true.
                listener.onRequestTransferConfirm(EmvTransactionBase.this, transInfo);
            } catch (Exception e) {
                handleError(e);
            }
        }

    }

}
