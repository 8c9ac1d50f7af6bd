/*
 * Runs EMV transactions by passing each step to the device's COMMON_EMV standard module, cast to
 * EmvModuleV2, after setting this controller's working mode on that module. Before each step it
 * fills the step's context: a serialized online-PIN payload when a PIN config exists, and the tag
 * list to return, which is the full EmvTransInfo tag set at step 1 and the same set without tag
 * 40797 afterwards. The working mode is GENERAL unless the four-argument constructor sets it.
 */
package com.newland.me.emv;

import com.newland.me.command.serializer.IntegerSerializer;
import com.newland.me.command.serializer.KeyManageTypeSerializer;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class EmvTransControllerImpl extends BaseTransController implements EmvTransController {


    private static DeviceLogger LOGGER = DeviceLoggerFactory.getLogger(EmvTransControllerImpl.class);

    /**
     * Static and shared by all controllers: the full tag set that fillTransContext sends at step 1.
     */
    private static byte [] contextTags = EmvModuleV2.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));

    static {
        LOGGER.debug("trans context:"+ Dump.getHexDump(contextTags));
    }

    /**
     * Copied onto the module by moduleWithWorkingMode before every command this controller sends.
     */
    private EmvWorkingMode workingMode = EmvWorkingMode.GENERAL;

    public EmvTransControllerImpl(Device device, EmvControllerListener controllerListener){
        super(device, controllerListener);
    }

    public EmvTransControllerImpl(Device device, EmvControllerListener controllerListener, List<ProcessStep> processSequence){
        super(device, controllerListener, processSequence);
    }

    public EmvTransControllerImpl(Device device, EmvControllerListener controllerListener, List<ProcessStep> processSequence,EmvWorkingMode workingMode){
        super(device, controllerListener, processSequence);
        this.workingMode =workingMode;
    }

    private EmvModuleV2 moduleWithWorkingMode(){
        // Fetched from the device on each call, not cached, so a module replaced on the device is
        // picked up on the next step.
        EmvModuleV2 module =  (EmvModuleV2) this.getModule();
        // Setting the mode before each call means the command that follows runs in this
        // controller's mode, whatever mode another caller left on the module.
        module.setWorkingMode(workingMode);
        return module;
    }

    @Override
    public EmvTransInfo runTrans(EmvTransaction trans, EmvTransInfo currentTrans){
        return moduleWithWorkingMode().runTrans(trans,currentTrans);
    }

    @Override
    protected EmvTransInfo runSecondIssuance(EmvTransaction trans,SecondIssuanceRequest request, EmvTransInfo currentTrans){
        return moduleWithWorkingMode().runSecondIssuance(request,currentTrans);
    }

    @Override
    protected void sendTransferConfirm(EmvTransaction trans,boolean confirm) {
        moduleWithWorkingMode().sendTransferConfirm(confirm);
    }

    @Override
    public EmvTransInfo getTransferInfo(Set<Integer> extraTags) {
        // Passes the current transaction so the response is merged into it.
        return moduleWithWorkingMode().fetchTransferInfo(extraTags,getCurrentTransInfo());
    }

    @Override
    public EmvCardInfo getCardInfo(Set<Integer> extraTags){
        return moduleWithWorkingMode().fetchCardInfo(extraTags);
    }

    @Override
    protected AbstractEmvModule getModule() {
        return (AbstractEmvModule) getDevice().getStandardModule(ModuleType.COMMON_EMV);
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void fillTransContext(EmvTransaction trans) {
        OnlinePinConfig pinConfig = getPinConfig();
        // The payload is built before the null check, and buildPinConfigPayload returns null for a
        // null config, so with no config the transaction's PIN config is left unchanged.
        byte [] pinConfigBuff = buildPinConfigPayload(pinConfig);
        if(pinConfig!=null){
            trans.setPinConfig(pinConfigBuff);
        }
        if(trans.getStep() == 1){
            trans.setContextTags(contextTags);
        }else{
            // From step 2 onward the tag set is rebuilt and encoded on every call, without tag
            // 40797.
            Set<Integer> relativeTags = EmvTransInfo.getRelativeTags(EmvTransInfo.class);
            if(relativeTags.contains(40797)){
                relativeTags.remove(40797);
            }
            trans.setContextTags(EmvModuleV2.encodeTags(relativeTags));
        }
    }

    private byte[] buildPinConfigPayload(OnlinePinConfig onlinePinConfig) {
        if(onlinePinConfig!=null){
            try{
                ByteArrayOutputStream pinConfig = new ByteArrayOutputStream();
                // Index and key are set by both branches below; -1 and null are only starting
                // values.
                int wkIndex = -1;
                byte[] wk = null;

                WorkingKey workingKey = onlinePinConfig.getWorkingKey();
                // A missing working key fails here, and the catch below rethrows it as
                // EmvTransferException.
                if(workingKey == null){
                    throw new IllegalArgumentException("wk should not be null!");
                }
                else if(workingKey.isUsingOutWK()){
                    wkIndex = workingKey.getIndex();
                    wk = workingKey.getWk();
                }else{
                    wkIndex = workingKey.getIndex();
                    // Without an external key only the index is sent, so the length field written
                    // below is zero and no key bytes follow.
                    wk = new byte[0];
                }
                KeyManageType type = onlinePinConfig.getPinManageType();
                int pinInputMaxLen = onlinePinConfig.getInputMaxLen();
                byte[] pinPadding = onlinePinConfig.getPinPadding();
                boolean enterEnable = onlinePinConfig.isEnterEnabled();
                int timeout = onlinePinConfig.getTimeout();
                String displayContent = onlinePinConfig.getDisplayContent();
                IntegerSerializer integerSerializer = new IntegerSerializer();

                // Field order: key index, key-management type, one zero byte, twenty 0x46 bytes,
                // key length in BCD, key bytes, maximum PIN length, ten padding bytes, enter flag,
                // timeout, display-text length in BCD, display text.
                pinConfig.write(integerSerializer.serialize(wkIndex));
                pinConfig.write(new KeyManageTypeSerializer().serialize(type));
                pinConfig.write(0);
                byte[] pinKeyCheckValue = new byte[20];
                Arrays.fill(pinKeyCheckValue,(byte)0x46);
                pinConfig.write(pinKeyCheckValue);
                pinConfig.write(ISOUtils.intToBCD(wk.length,4,true));
                pinConfig.write(wk);
                pinConfig.write(integerSerializer.serialize(pinInputMaxLen));

                // With no padding given, ten zero bytes are sent; any padding of another length,
                // such as 8 bytes, is rejected.
                if(pinPadding == null){
                    pinPadding = new byte[10];
                    Arrays.fill(pinPadding, (byte) 0);
                }
                if(pinPadding.length != 10){
                    throw new EmvTransferException("pin padding length should be 10!");
                }
                pinConfig.write(pinPadding);
                // The enter option is sent as the serialized integer 1 or 0.
                if(enterEnable){
                    pinConfig.write(integerSerializer.serialize(1));
                }else{
                    pinConfig.write(integerSerializer.serialize(0));
                }
                pinConfig.write(integerSerializer.serialize(timeout));
                // The display text is encoded as GBK, and its byte count, not its character count,
                // goes in the length field; a null text fails here and is wrapped below.
                byte [] content = displayContent.getBytes("GBK");
                pinConfig.write(ISOUtils.intToBCD(content.length,4,true));
                pinConfig.write(content);
                byte[] pinConfigPayload = pinConfig.toByteArray();
                // 负载中含工作密钥，只记录长度
                LOGGER.debug("pin config payload length:"+pinConfigPayload.length);
                return pinConfigPayload;
            }catch (Exception e){
                // Every failure, including the EmvTransferException thrown for bad padding, is
                // rethrown as a new EmvTransferException that carries the first message.
                throw new EmvTransferException("failed to create pinconfg payload:"+e.getMessage(),e);
            }
        }
        return null;
    }

}
