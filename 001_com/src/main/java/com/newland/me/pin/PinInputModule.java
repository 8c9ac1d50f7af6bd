package com.newland.me.pin;

import com.newland.me.command.pin.CalcMacRequest;
import com.newland.me.command.pin.DeleteKeyCommand;
import com.newland.me.command.pin.LoadRandomKeyboardCommand;
import com.newland.me.command.pin.LoadWorkingKeyRequest;
import com.newland.me.command.pin.PinInputRequest;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AsyncSupport;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.protocol.Response;

import java.util.concurrent.TimeUnit;

/**
 * K21/N900密码键盘模块：在 {@link PinInputModule2} 之上加K21的密码输入、带算法的工作密钥下载、带初始向量的MAC、
 * 删除密钥和随机键盘。
 */
public class PinInputModule extends PinInputModule2 implements K21Pininput {

    /** 用户取消输入时的返回码 */
    private static final int CANCEL_CODE = 0x06;

    public PinInputModule(BaseDevice device) {
        super(device);
    }

    /**
     * K21密码输入，结果以 {@link K21PininutEvent} 交给listener。amount为屏幕提示，timeouts为允许的密码长度，
     * inputStyle为填充。终端收到的超时为整秒，SDK多等3秒。
     */
    @Override
    public void startStandardPinInput(String amount, WorkingKey pinKey, KeyManageType pinKeyManagerType,
                                      AccountInputType accountInputType, String accountNumber, int maxpinlength,
                                      byte[] timeouts, byte[] inputStyle, PinConfirmType pinConfirmType,
                                      long timeout, TimeUnit unit, KeySoundParams keySoundParams,
                                      PeripheralMonitor[] peripheralsToMonitor,
                                      DeviceEventListener<K21PininutEvent> listener) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        PinInputRequest req = new PinInputRequest(amount, pinKey, pinKeyManagerType, accountInputType,
                accountNumber, maxpinlength, timeouts, inputStyle, pinConfirmType, timeoutSeconds,
                keySoundParams, peripheralsToMonitor);
        // Stored before execute so that a cancel during the start reaches this request.
        activeRequest = req;
        execute(req, timeoutSeconds + 3, TimeUnit.SECONDS, listener,
                new AsyncSupport.Handler<K21PininutEvent>() {
                    @Override
                    public DeviceEvent toDeviceEvent(Response rsp) {
                        return toK21Event(rsp);
                    }
                });
    }

    /** 把一个应答（通知或结果）变成事件；异常也变成失败事件 */
    private K21PininutEvent toK21Event(Response response) {
        try {
            Response rsp = resolve(response);
            if (rsp == null) {
                return new K21PininutEvent();
            }
            if (rsp instanceof PinInputRequest.Notification) {
                int type = ((PinInputRequest.Notification) rsp).getType();
                if (type == 0x0D) {
                    return new K21PininutEvent(PinInputEvent.NotifyStep.ENTER);
                } else if (type == 0x0A) {
                    return new K21PininutEvent(PinInputEvent.NotifyStep.BACKSPACE);
                }
                return new K21PininutEvent(new DeviceInvokeException("unknown notification type!"
                        + Dump.getHexDump(new byte[]{(byte) type})));
            }
            PinInputRequest.PinInputResponse outcome = (PinInputRequest.PinInputResponse) rsp;
            if (outcome.getReturnCode() == CANCEL_CODE) {
                return new K21PininutEvent();
            }
            return new K21PininutEvent(outcome.getEncryptedPin(), outcome.getInputLength(), outcome.getKsn());
        } catch (Exception e) {
            return new K21PininutEvent(e);
        }
    }

    @Override
    public byte[] loadWorkingKey(KeyWorkingMode keyWorkingMode, WorkingKeyType workingKeyType, int masterKeyIndex,
                                 int workingKeyIndex, byte[] encryptedWorkongKey, byte[] checkValue) {
        LoadWorkingKeyRequest.Response rsp = execute(new LoadWorkingKeyRequest(keyWorkingMode, workingKeyType,
                masterKeyIndex, workingKeyIndex, encryptedWorkongKey, checkValue));
        if (!rsp.isSuccess()) {
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + rsp.getAnswerCode());
        }
        return rsp.getCheckValue();
    }

    @Override
    public MacResult calcMac(MacAlgorithm macAlgorithm, KeyManageType macKeyManagerType, WorkingKey macKey,
                             byte[] data, byte[] initVector) {
        CalcMacRequest.Response rsp = execute(new CalcMacRequest(macAlgorithm, macKeyManagerType, macKey, data,
                initVector));
        if (!rsp.isSuccess()) {
            throw new DeviceRTException(-103, "calcMac failed: AnswerCode = " + rsp.getAnswerCode());
        }
        return rsp.getMacResult();
    }

    @Override
    public boolean deleteMainKey(int masterKeyIndex) {
        return execute(DeleteKeyCommand.mainKey(masterKeyIndex)).isSuccess();
    }

    @Override
    public boolean deleteWorkingKey(WorkingKeyType workingKeyType, int workingKeyIndex) {
        return execute(DeleteKeyCommand.workingKey(workingKeyType, workingKeyIndex)).isSuccess();
    }

    @Override
    public boolean deleteKeyStore() {
        return execute(DeleteKeyCommand.keyStore()).isSuccess();
    }

    /** 同 {@link #loadRandomKeyboard(KeyboardRandom)} */
    @Deprecated
    @Override
    public byte[] loadRandomKeyboard(byte[] keyboardRandomData) {
        return loadRandomKeyboard(new KeyboardRandom(keyboardRandomData));
    }

    /**
     * 下载随机键盘：返回每个按键一字节，低4位为该键的数字
     */
    @Override
    public byte[] loadRandomKeyboard(KeyboardRandom param) {
        LoadRandomKeyboardCommand.Response rsp = execute(new LoadRandomKeyboardCommand(param.getCoordinates()));
        if (!rsp.isSuccess()) {
            throw new DeviceRTException(-103, "load random keyboard failed: AnswerCode = " + rsp.getAnswerCode());
        }
        return rsp.getKeys();
    }
}
