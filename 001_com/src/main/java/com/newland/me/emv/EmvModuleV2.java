/*
 * Exposes an EMV card module that carries each request to the device as a command object through
 * the inherited execute method, and runs EMV transactions for the controller class
 * EmvTransControllerImpl. The key and AID write methods and setTrmnlParams catch every exception
 * and report it as false, while the fetch methods let exceptions pass to the caller. Transaction
 * steps are package-private, use a 60-second timeout, and copy the device response into the
 * EmvTransInfo the caller supplies. fetchPbocLog starts a whole EMV flow with a private listener
 * and blocks until that listener's finish, fallback or error callback clears the shared
 * pbocPending flag.
 */
package com.newland.me.emv;

import com.newland.me.command.emv.AIDCommand;
import com.newland.me.command.emv.CAPublicKeyCommand;
import com.newland.me.command.emv.FetchLastTradeInfoCommand;
import com.newland.me.command.emv.GetTransferInfoCommand;
import com.newland.me.command.emv.RunTransCommand;
import com.newland.me.command.emv.SecondIssuanceCommand;
import com.newland.me.command.emv.SetTerminalParamsCommand;
import com.newland.me.command.emv.TransferConfirmCommand;
import com.newland.me.command.swiper.ReadEncryptResultCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseMESeriesDevice;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EmvModuleV2 extends AbstractEmvModule implements EmvModule {

    /**
     * Timeout for the transaction, second-issuance and transfer-info commands; waitForResult also
     * multiplies it by 1000 to get its 60000 ms wait.
     */
    private static final int TIMEOUT_SECONDS = 60;

    /**
     * Built once for the class and used only by getSystemSupportTagRef, so looking up a tag never
     * sends a command to the device.
     */
    private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

    /**
     * Stays null until setOnlinePinConfig is called; volatile so a config set on one thread is
     * visible to a controller that reads it on another.
     */
    private volatile OnlinePinConfig onlinePinConfig   ;
    //PBOC日志部分
    private Boolean pbocPending = true;
    public EmvModuleV2(BaseMESeriesDevice device) {
        super(device);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_EMV;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * Any failure, whether from the device or from building the command, turns into false, so the
     * caller cannot tell why the call failed; the write methods below follow the same rule.
     */
    @Override
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        try {
            execute(CAPublicKeyCommand.clearByRid(rid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean clearAllCAPublicKey() {
        try {
            // Sends the same clear command as clearCAPublicKeyByRid, with a null RID in place of a
            // real one.
            execute(CAPublicKeyCommand.clearByRid(null));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean deleteCAPublicKey(byte[] rid, int index) {
        try {
            execute(CAPublicKeyCommand.delete(rid,index));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKey(byte[] key, CAPublicKey caKey) {
        try {
            execute(CAPublicKeyCommand.add(key,caKey));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] data) {
        try {
            execute(CAPublicKeyCommand.addWithDataSource(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
        // Unlike the write methods, this catches nothing: a device error reaches the caller, and
        // the response is cast to CAPublicKeyCommand.Response before the key is read.
        return ((CAPublicKeyCommand.Response) execute(CAPublicKeyCommand.fetchSpecified(rid, index))).getCAPublicKey();
    }

    @Override
    public List<CAPublicKey> fetchAllCAPublicKey() {
        return ((CAPublicKeyCommand.Response) execute(CAPublicKeyCommand.fetchAll())).getCAPublicKeys();
    }

    @Override
    public boolean clearAllAID() {
        try {
            execute(AIDCommand.clearAll());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addAID(AIDConfig aid) {
        try {
            execute(AIDCommand.add(aid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addAIDWithDataSource(byte[] data) {
        try {
            execute(AIDCommand.addWithDataSource(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean deleteAID(byte[] aid) {
        try {
            execute(AIDCommand.delete(aid));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AIDConfig fetchSpecifiedAID(byte[] aid) {
        return ((AIDCommand.Response) execute(AIDCommand.fetchSpecified(aid))).getAIDConfig();
    }

    @Override
    public List<AIDConfig> fetchAllAID() {
        return ((AIDCommand.Response) execute(AIDCommand.fetchAll())).getAIDConfigs();
    }

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        // Answered from the packager's tag mapping, with no command sent to the device.
        return PACKAGER.getSupportTagMapping().get(tag);
    }

    @Override
    public boolean setTrmnlParams(TerminalConfig params) {
        try {
            execute(new SetTerminalParamsCommand(params));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener controllerListener) {
        // Public controllers get the fallback step sequence, whereas createController below builds
        // them with the minimal sequence.
        return new EmvTransControllerImpl(getOwner(), controllerListener, ProcessStep.fallbackSequence());
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig onlinePinConfig) {
        this.onlinePinConfig = onlinePinConfig;
    }

    @Override
    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    EmvTransInfo runSecondIssuance(SecondIssuanceRequest request, EmvTransInfo currentTrans){
        // The response writes its fields into currentTrans through fillTransInfo, and the result
        // of that call is returned.
        return execute(new SecondIssuanceCommand(request),TIMEOUT_SECONDS,TimeUnit.SECONDS).fillTransInfo(currentTrans);
    }

    /**
     * 获取最后一个交易信息中某些个Emv交易里面的数据
     *
     * @param dataType 数据类型
     * @return 返回数据
     */
    @Override
    public byte[] fetchLastTradeInfo(EmvDataType dataType) {
        // Runs under execute's default timeout, not TIMEOUT_SECONDS.
        return execute(new FetchLastTradeInfoCommand(dataType)).getData();
    }

    EmvTransInfo runTrans(EmvTransaction trans,EmvTransInfo currentTrans){
        // Step-by-step transaction command; the controller calls it after moduleWithWorkingMode
        // has set this module's working mode.
        return execute(new RunTransCommand(trans),TIMEOUT_SECONDS,TimeUnit.SECONDS).fillTransInfo(currentTrans);
    }

    void sendTransferConfirm(boolean confirm){
        // The command's response is discarded; only an exception from execute reaches the caller.
        execute(new TransferConfirmCommand(confirm));
    }

    EmvTransInfo fetchTransferInfo(Set<Integer> extraTags, EmvTransInfo trans){
        // The union of the caller's tags and the tags EmvTransInfo relies on goes into a set, so a
        // tag named in both places is requested only once; a null extraTags throws
        // NullPointerException from addAll.
        Set<Integer> tags = new HashSet<Integer>();
        tags.addAll(extraTags);
        tags.addAll(new EmvTransInfo().getRelativeTags());
        return execute(new GetTransferInfoCommand(encodeTags(tags)),TIMEOUT_SECONDS,TimeUnit.SECONDS).fillTransInfo(trans);
    }

    EmvCardInfo fetchCardInfo(Set<Integer> extraTags){
        Set<Integer> tags = new HashSet<Integer>();
        tags.addAll(extraTags);
        // Same command as fetchTransferInfo, but the tag set is extended with EmvCardInfo's tags
        // and the response is read as card info, not merged into a transaction.
        tags.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
        return execute(new GetTransferInfoCommand(encodeTags(tags)),TIMEOUT_SECONDS,TimeUnit.SECONDS).getCardInfo();
    }

    /**
     * Concatenates each tag's ISOUtils.intToBytes encoding in the set's iteration order, which a
     * HashSet does not fix; an empty set gives an empty array.
     */
    static byte[] encodeTags(Set<Integer> tags){
        ByteArrayOutputStream encodeds = new ByteArrayOutputStream();
        for (Integer tag: tags) {
            byte[] encoded = ISOUtils.intToBytes(tag, true);
            try {
                encodeds.write(encoded);
            } catch (IOException e) {
                // The write failure is rethrown as an unchecked DeviceRTException with code -100.
                throw new DeviceRTException(-100,"init trans context required tag failed!");
            }
        }
        return encodeds.toByteArray();
    }

    @Override
    protected EmvTransController createController(EmvControllerListener listener) {
        // Controllers built through the inherited factory use the minimal step sequence.
        return new EmvTransControllerImpl(getOwner(), listener, ProcessStep.minimalSequence());
    }

    //获取PBLOC交易日志*************************************
    @Override
    public List<PbocTransLog> fetchPbocLog() {
        // The flag lives on the module, not the listener, so every call resets it before starting
        // a new flow.
        pbocPending = true;
        PbocLogListener pbocLogListener = new PbocLogListener();
        // A fresh listener for each call, so logs, finished and error never carry over from an
        // earlier fetch.
        EmvTransController emvTransController = new EmvTransControllerImpl(getOwner(), pbocLogListener, ProcessStep.minimalSequence());
        //启动一次EMV流程，由监听器在交易确认时读取日志
        emvTransController.startEmv(0,10,new BigDecimal(0),new BigDecimal(0),false);
        // wait can return on timeout or spuriously, so the flag is re-checked until finish,
        // fallback or error clears it. An interrupt ends the wait with null.
        while (pbocPending){
            try {
                pbocLogListener.waitForResult();
            }catch (InterruptedException e){
                System.out.println("线程等待异常："+e);
                Thread.currentThread().interrupt();
                return null;
            }
        }

        // finished is true only when onEmvFinished reported success; a failed finish, a fallback
        // or an error returns null, and only the error is printed.
        if (pbocLogListener.finished) {
            return pbocLogListener.logs;
        }
        if(pbocLogListener.error != null){
            System.out.println("fetchPbloLogListener抛异常："+pbocLogListener.error);
        }
        return null;
    }

    /**
     * Drives the flow without user interaction: it confirms the transfer step itself, ignores the
     * selection, PIN and online requests, and records the outcome for fetchPbocLog.
     */
    private class PbocLogListener implements EmvControllerListener {

        /**
         * Set from onEmvFinished's success flag and read by fetchPbocLog once the wait loop ends.
         */
        private boolean finished = false;
        private Throwable error;
        private Object lock = new Object();
        /**
         * Filled only in onRequestTransferConfirm; fetchPbocLog returns this same list when
         * finished is true.
         */
        private List<PbocTransLog> logs = new ArrayList<PbocTransLog>();

        /**
         * request选择应用
         * @param controller 交易控制器
         * @param trans  交易信息
         * @throws Exception 异常
         */
        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo trans) throws Exception {

        }

        /**
         * 读取交易日志记录并确认交易
         * @param controller 交易控制器
         * @param transInfo  交易信息
         * @throws Exception 异常
         */
        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) throws Exception {
            // The log bytes come from the transaction's external data under tag 57207.
            byte[] bytes = transInfo.getExternal(57207);
            try {
                // Fewer than 44 bytes holds no full record: confirm and return.
                if(null == bytes || bytes.length / 44 < 1) {
                    controller.transferConfirm(true);
                    return;
                }
                // Records sit on a 44-byte stride and only the first 43 bytes of each are parsed;
                // for example, 132 bytes give three records at offsets 0, 44 and 88, while 100
                // bytes give two and the trailing 12 bytes are skipped.
                for (int i = 0; i < bytes.length / 44; i++) {
                    byte[] record = new byte[43];
                    System.arraycopy(bytes,i*44,record,0,43);
                    PbocTransLog pbocLog = new PbocTransLog(record,43);
                    logs.add(pbocLog);
                }
            }catch (Exception e){
                // A record that fails to parse ends the loop, but the records added before it
                // remain in logs.
                e.printStackTrace();
                System.out.println("onRequestTransferConfirm异常："+e);
            }
            // Confirmation is sent even after a parse failure, so the flow can move on to one of
            // the callbacks that releases fetchPbocLog.
            controller.transferConfirm(true);
        }

        /**
         * pin输入参数
         * @param controller 交易控制器
         * @param trans  交易信息
         * @throws Exception 异常
         */
        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo trans) throws Exception {
            // Only prints; no PIN is supplied.
            System.out.println("onRequestPinEntry   onRequestPinEntry  onRequestPinEntry   onRequestPinEntry，");
        }

        /**
         * 请求联机
         * @param controller 交易控制器
         * @param transInfo 交易信息
         * @throws Exception 异常
         */
        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) throws Exception {
            // Only prints; no online response is supplied.
            System.out.println("onRequestOnline   onRequestOnline  onRequestOnline   onRequestOnline，");
        }

        /**
         * 进行线程等待结果
         */
        void waitForResult() throws InterruptedException{
            // Woken by the notify in the finish, fallback and error callbacks, which take the same
            // lock. One that came before this wait has already cleared the flag.
            synchronized (lock){
                if (pbocPending) {
                    // Bounded to 60 seconds, so a flow that never calls back lets fetchPbocLog
                    // check the flag again and wait once more.
                    lock.wait(TIMEOUT_SECONDS * 1000L);
                }
            }
        }

        /**
         *EMV 流程结束
         * @param success 是否成功
         * @param trans  交易信息
         * @throws Exception 异常
         */
        @Override
        public void onEmvFinished(boolean success, EmvTransInfo trans) throws Exception {
            System.out.println("onEmvFinished   onEmvFinished  onEmvFinished   onEmvFinished，");
            synchronized (lock){
                // Stored under the lock before the notify, so the woken thread sees the result
                // when it checks finished.
                finished = success;
                lock.notify();
                pbocPending = false;
            }
        }

        /**
         * 降级交易
         * @param trans 交易信息
         * @throws Exception 异常
         */
        @Override
        public void onFallback(EmvTransInfo trans) throws Exception {
            synchronized (lock){
                // Treated as a failure: finished stays false, so fetchPbocLog returns null after
                // printing this exception.
                error = new EmvTransferException("transfer to fallback");
                lock.notify();
                pbocPending = false;
            }
        }

        /**
         * 交易异常
         * @param controller 交易控制器
         * @param e 异常
         */
        @Override
        public void onError(EmvTransController controller, Exception e) {
            synchronized (lock){
                // Keeps the exception only so fetchPbocLog can print it; the caller receives null,
                // not the exception.
                error = e;
                lock.notify();
                pbocPending = false;
            }
        }

    }


    /**
     * 磁条卡读取加密数据信息
     * @param readModels 磁道读取参数
     * @param workingKey 工作密钥
     * @param algorithm MSD算法
     * @return 结果
     */
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] readModels,
                                        WorkingKey workingKey,
                                        MSDAlgorithm algorithm) {
        // Waits up to 15 seconds, shorter than the transaction commands.
        ReadEncryptResultCommand.Response result = execute(new ReadEncryptResultCommand(readModels,workingKey,algorithm),15,TimeUnit.SECONDS);
        if(result != null) {
            if (result.getResultType() == SwipResultType.SUCCESS) {
                // Only a successful read carries the models, the three tracks and the KSN; the
                // five fields after the KSN are passed as null.
                return new SwipResult(result.getReadModels(), result.getFirstTrackData(), result.getSecondTrackData(), result.getThirdTrackData(), result.getKsn(), null, null, null, null, null);
            } else {
                // A failed or cancelled read returns only the device's result type, with no track
                // data.
                return new SwipResult(result.getResultType());
            }
        }else {
            // A missing response is reported as SWIP_FAILED, not thrown.
            return new SwipResult(SwipResultType.SWIP_FAILED);
        }
    }

    /**
     * 设置工作模式
     * @param workingMode EMV 工作模式
     */
    @Override
    public void setWorkingMode(EmvWorkingMode workingMode) {
        // Writes the inherited working-mode field; EmvTransControllerImpl calls this before each
        // command it sends.
        this.workingMode = workingMode;
    }

    @Override
    public byte[] getEmvData(int i) {
        // Per-tag reads and writes are not offered by this module; both calls throw.
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public boolean setEmvData(int i, byte[] bytes) {
        throw new UnsupportedOperationException("not support this method!");
    }

}
