/*
 * Exposes the device's PIN pad and key store; most methods build a command object, run it on the
 * device controller and unpack the typed response. Keyboard PIN entry comes in two forms. The
 * asynchronous form uses a resolver to turn each device reply or notification into a PinInputEvent
 * for the listener, and the blocking form returns the final event or null. The request started
 * last is kept in activeInput so that cancelPinInput can cancel it. Working and main key loads
 * throw on a non-"00" answer code, while the other loads return the device's result. MAC over data
 * longer than one block is sent as chained chunks.
 */
package com.newland.me.module.pin;

import com.newland.me.command.pin.DecryptCommand;
import com.newland.me.command.pin.EncryptCommand;
import com.newland.me.command.pin.GetPublicKeyCommand;
import com.newland.me.command.pin.KsnLoadCommand;
import com.newland.me.command.security.LoadAesCommand;
import com.newland.me.command.pin.LoadDukptKeyCommand;
import com.newland.me.command.pin.LoadMainKeyCommand;
import com.newland.me.command.pin.LoadMainKeyVerifyCommand;
import com.newland.me.command.pin.LoadPrivateKeyCommand;
import com.newland.me.command.pin.LoadPublicKeyCommand;
import com.newland.me.command.pin.LoadWorkingKeyCommand;
import com.newland.me.command.pin.LoadWorkingKeyVerifyCommand;
import com.newland.me.command.pin.MacCommand;
import com.newland.me.command.pin.PassageKeyCommand;
import com.newland.me.command.pin.PinInputNoKeyboardCommand;
import com.newland.me.command.pin.PinInputRequest;
import com.newland.me.command.pin.PinInputWithDataCommand;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.module.common.pin.LoadKeyResult;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mtype.module.common.pin.LoadPriKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.AsyncEventHandler;
import com.newland.mtypex.DeviceController;
import com.newland.mtypex.command.CommandResponse;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 键盘模块的处理
 * 
 * 
 */
public class PinInputModule extends AbstractDeviceModule implements PinInput
{
	private  DeviceLogger logger = DeviceLoggerFactory.getLogger(PinInputModule.class);
	/**
	 * Request of the most recent PIN entry. It is set before the command runs and cleared only by
	 * cancelPinInput, so after an entry finishes it still points to the finished request.
	 */
	private PinInputRequest activeInput;
	/**
	 * Return code that marks a user-cancelled entry. The asynchronous form turns it into an empty
	 * event and the blocking form into null, instead of a PIN result.
	 */
	private static final int cancelCode = 0x06;
	/**
	 * Chunk size for calcMacWithBigData: data of up to 1024 bytes goes in one command, and longer
	 * data goes in 1024-byte pieces.
	 */
	private static final int blockSize = 1*1024;
	public PinInputModule(DeviceController controller)
	{
		super(controller);
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_PININPUT;
	}

	@Override
	public String getExModuleType() {
		return null;
	}
	
	
	/**
	 * Starts keyboard PIN entry and returns at once; results reach the listener as events built by
	 * the resolver below.
	 */
	@Override
    public void startStandardPinInput(
			WorkingKey workingKey, PinManageType manageType,
			AccountInputType accountInputType, String pinInputContent,
			int length, byte[] random, boolean supportBypass,
			String inputTitle, final long timeout, final TimeUnit timeunit,
			final DeviceEventListener<PinInputEvent> listener) {
    	// SDK超时多3s
    	final int timeOutSecond = (int) timeunit.toSeconds(timeout);
	    // The unit conversion truncates to whole seconds. For example, 1500 milliseconds gives the
	    // device 1 second and this side waits 4 seconds. A timeout under one second gives the
	    // device 0 and this side 3.
	    final int sdkTimeout = timeOutSecond + 3;
	    final PinInputRequest request = new PinInputRequest(workingKey,manageType,accountInputType,pinInputContent,length,random,supportBypass,inputTitle,timeOutSecond);
        // Recorded before executeAsync, so a cancel right after the start, or from the listener,
        // reaches this request.
        activeInput = request;
        /*
         * 用户取消输入会返回空
         */
        executeAsync(request, sdkTimeout, TimeUnit.SECONDS, listener, new AsyncEventHandler.EventResolver() {
        	// Builds the event without throwing. A null reply or the cancel return code gives an
        	// empty event. Notification codes 0x0d and 0x0a give ENTER and BACKSPACE, and any
        	// other code gives an error event with the code in hex. A completed entry gives the
        	// encrypted PIN, its length and the KSN.
        	public PinInputEvent toEvent(CommandResponse response) {
        		PinInputEvent ev;
        		try {
        			CommandResponse rsp = PinInputModule.this.unwrapResponse(response);
        			if(rsp == null){
        				ev = new PinInputEvent();
        			}else{
	        			if(rsp instanceof PinInputRequest.PinNotification){
	        				PinInputRequest.PinNotification n = (PinInputRequest.PinNotification) rsp;
	        				if(n.getNotifyCode() == 0x0d){
	        					ev = new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
	        				}else if(n.getNotifyCode() == 0x0a){
	        					ev = new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
	        				}else{
	        					ev = new PinInputEvent(new DeviceInvokeException("unknown notification type!"+Dump.getHexDump(new byte[]{(byte) n.getNotifyCode()})));
	        				}
	        			}else{
		        			PinInputRequest.PinInputResponse rs = (PinInputRequest.PinInputResponse)rsp;
		        			if(cancelCode == rs.getReturnCode()){
		        				logger.debug("user cancel input:return code:"+rs.getReturnCode());
		        				ev =  new PinInputEvent();
		        			}else{
		        				ev = new PinInputEvent(rs.getEncryptedPin(), rs.getInputLength(), rs.getKsn());
		        			}
	        			}
        			}
				} catch (Exception e) {
					// Any failure while unwrapping or casting becomes an error event for the
					// listener, rather than propagating out of the resolver; a reply of an
					// unexpected type is one such failure.
					ev = new PinInputEvent(e);
					
				}
                return ev;
            }
            @Override
            public DeviceEvent resolve(CommandResponse response) {
                return this.toEvent(response);
            }
        });
	}
	/**
	 * Blocking form of the same entry, waiting up to the device timeout plus 3 seconds. It returns
	 * null when there is no reply, when a notification arrives (this form cannot pass one on) and
	 * on the cancel code, so null does not tell these cases apart.
	 */
	@Override
	public PinInputEvent startStandardPinInput(WorkingKey workingKey,
			PinManageType manageType, AccountInputType accountInputType,
			String pinInputContent, int length, byte[] random,
			boolean supportBypass, String inputTitle, final long timeout,
			final TimeUnit timeunit) {
        // SDK超时多3s
		final int timeOutSecond = (int) timeunit.toSeconds(timeout);
	    final int sdkTimeout = timeOutSecond + 3;
		final PinInputRequest request = new PinInputRequest(workingKey,manageType,accountInputType,pinInputContent,length,random,supportBypass,inputTitle,timeOutSecond);
		// Recorded before blocking, so that cancelPinInput called from another thread can reach
		// this request while this call waits.
		activeInput = request;
		CommandResponse rsp = executeWithTimeout(request, sdkTimeout, TimeUnit.SECONDS);//PinInputResponse
		if(rsp == null){
			return null;
		}else if(rsp instanceof PinInputRequest.PinNotification){
			logger.debug("not support notification using blocking method!");
			return null;
		}
		PinInputRequest.PinInputResponse r = (PinInputRequest.PinInputResponse)rsp;
		if(cancelCode == r.getReturnCode()){
			logger.debug("user cancel input:return code:"+r.getReturnCode());
			return null;
		}else{
			return new PinInputEvent(r.getEncryptedPin(), r.getInputLength(), r.getKsn());
		}
	}


	/**
	 * Takes the request into a local and clears the field before cancelling, so a second call
	 * finds null and does nothing. If no entry was started, the call has no effect.
	 */
	@Override
	public void cancelPinInput() {
		if(activeInput != null){
			PinInputRequest input = activeInput;
			activeInput = null;
			input.cancel();
		}
		
	}

	/**
	 * Sends key, algorithm type, data and KSN in one command and returns the device's output
	 * bytes; decrypt works the same way with DecryptCommand.
	 */
	@Override
	public byte[] encrypt(WorkingKey key,
			EncryptType type, byte[] msg, byte[] ksn) {
		EncryptCommand.EncryptResponse rsp = (EncryptCommand.EncryptResponse)execute(new EncryptCommand(key,type,msg,ksn));
		return rsp.getData();
	}

	@Override
	public byte[] decrypt(WorkingKey key,
			EncryptType type, byte[] msg, byte[] ksn) {
		DecryptCommand.DecryptResponse rsp = (DecryptCommand.DecryptResponse)execute(new DecryptCommand(key,type,msg,ksn));
		return rsp.getData();
	}

	@Override
	public byte[] calcMac(MacAlgorithm type, WorkingKey key,
			byte[] dataForMac) {
		MacCommand.MacResponse rsp = (MacCommand.MacResponse)execute(new MacCommand(type,key,dataForMac));
		return rsp.getMac();
	}
    /**
     * Same as the overload above, but also sends the PIN management type so the command can select
     * the matching key.
     */
    @Override
    public byte[] calcMac(MacAlgorithm type,PinManageType pinManageType,WorkingKey wk,
            byte[] dataForMac) {
        MacCommand.MacResponse rsp = (MacCommand.MacResponse)execute(new MacCommand(type,pinManageType,wk,dataForMac));
        return rsp.getMac();
    }

	/**
	 * Returns the check value the device gives for the loaded key when the answer code is "00".
	 * Any other code throws DeviceRTException -103, with the code and LoadKeyResult's description
	 * of it in the message.
	 */
	@Override
	public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int mainKeyId,
			int workingKeyId, byte[] workingKeyValue) {
		LoadWorkingKeyCommand.LoadWorkingKeyResponse rsp = (LoadWorkingKeyCommand.LoadWorkingKeyResponse)execute(new LoadWorkingKeyCommand(workingKeyType,mainKeyId,workingKeyId,workingKeyValue));
		String ac = rsp.getAnswerCode();
		if(ac.equals("00")){
			byte[] checkValue = rsp.getCheckValue();
			logger.debug("load wk check:"+Dump.getHexDump(checkValue));
			return checkValue;
		}else{
			throw new DeviceRTException(-103, "load working key failed: AnswerCode = "+ac+"("+LoadKeyResult.getDescription(ac)+")");
		}
	}
    /**
     * Same answer-code rule as loadWorkingKey, with keyCheckFactors also sent in the command.
     */
    @Override
    public byte[] loadWorkingKeyAndVerify(WorkingKeyType workingKeyType, int mainKeyId,
            int workingKeyId, byte[] workingKeyValue,byte[] keyCheckFactors) {
        LoadWorkingKeyVerifyCommand.LoadWorkingKeyVerifyResponse rsp = (LoadWorkingKeyVerifyCommand.LoadWorkingKeyVerifyResponse)execute(new LoadWorkingKeyVerifyCommand(workingKeyType,mainKeyId,workingKeyId,workingKeyValue,keyCheckFactors));
        String ac = rsp.getAnswerCode();
        if(ac.equals("00")){
            byte[] checkValue = rsp.getCheckValue();
            logger.debug("load wk check:"+Dump.getHexDump(checkValue));
            return checkValue;
        }else{
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = "+ac+"("+LoadKeyResult.getDescription(ac)+")");
        }
    }

	@Override
	
	public byte[] loadMainKey(KekUsingType kekUsingType, int mainKeyId,
			byte[] mainKeyValue){
		// Main key loads wait at most 5 seconds for the device's answer, then apply the same "00"
		// rule as working keys.
		LoadMainKeyCommand.LoadMainKeyResponse rsp = (LoadMainKeyCommand.LoadMainKeyResponse)executeWithTimeout(new LoadMainKeyCommand(kekUsingType,mainKeyId,mainKeyValue),
		        5, TimeUnit.SECONDS);
		String ac = rsp.getAnswerCode();
		if("00".equals(ac)){
			byte[] checkValue = rsp.getCheckValue();
			logger.debug("load mk check:"+Dump.getHexDump(checkValue));
			return checkValue;
		}else{
			throw new DeviceRTException(-103, "load main key failed: AnswerCode = "+ac+"("+LoadKeyResult.getDescription(ac)+")");
		}
	}

    /**
     * Same MAC command as the calcMac overload with a PIN management type, but this one also
     * returns the KSN from the response.
     */
    @Override
    public MacResult calcMacWithKsn(MacAlgorithm type, PinManageType pinManageType, WorkingKey wk,
            byte[] dataForMac) {
        MacCommand.MacResponse rsp = (MacCommand.MacResponse)execute(new MacCommand(type,pinManageType,wk,dataForMac));
        return new MacResult(rsp.getMac(),rsp.getKsn());
    }

	/**
	 * Overload that also passes a usage count, with the same 5-second wait and "00" rule.
	 */
	@Override
	public byte[] loadMainKey(KekUsingType kekUsingType, int mainKeyId,
			byte[] mainKeyValue, int usingCount) {
		LoadMainKeyCommand.LoadMainKeyResponse rsp = (LoadMainKeyCommand.LoadMainKeyResponse)executeWithTimeout(new LoadMainKeyCommand(kekUsingType,mainKeyId,mainKeyValue, usingCount),
		        5, TimeUnit.SECONDS);
		String ac = rsp.getAnswerCode();
		if("00".equals(ac)){
			byte[] checkValue = rsp.getCheckValue();
			logger.debug("load mk check:"+Dump.getHexDump(checkValue));
			return checkValue;
		}else{
			throw new DeviceRTException(-103, "load main key failed: AnswerCode = "+ac+"("+LoadKeyResult.getDescription(ac)+")");
		}
	}

    /**
     * Combines the usage count and keyCheckFactors in one command, with the same 5-second wait and
     * "00" rule.
     */
    @Override
    public byte[] loadMainKeyAndVerify(KekUsingType kekUsingType, int mainKeyId,
            byte[] mainKeyValue, byte[] keyCheckFactors, int usingCount) {
        LoadMainKeyVerifyCommand.LoadMainKeyVerifyResponse rsp = (LoadMainKeyVerifyCommand.LoadMainKeyVerifyResponse)executeWithTimeout(new LoadMainKeyVerifyCommand(kekUsingType,mainKeyId,mainKeyValue, keyCheckFactors, usingCount),
                5, TimeUnit.SECONDS);
        String ac = rsp.getAnswerCode();
        if("00".equals(ac)){
            byte[] checkValue = rsp.getCheckValue();
            logger.debug("load mk check:"+Dump.getHexDump(checkValue));
            return checkValue;
        }else{
            throw new DeviceRTException(-103, "load main key failed: AnswerCode = "+ac+"("+LoadKeyResult.getDescription(ac)+")");
        }
    }

    /**
     * Succeeds only when the result code is exactly the single byte 0x00. Any other code,
     * including a longer array, returns null instead of throwing, so callers must check for null.
     */
    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey workingKey, PinManageType manageType,
            AccountInputType accountInputType, String pinInputContent, byte[] pinBlock, int pinBlockFormat,
            byte[] challenge, byte[] ksn) {
        PinInputWithDataCommand.PinInputWithDataResponse rsp = (PinInputWithDataCommand.PinInputWithDataResponse)execute(new PinInputWithDataCommand(workingKey, manageType, accountInputType, pinInputContent, pinBlock, pinBlockFormat, challenge, ksn));
        if(Arrays.equals(new byte[]{0x00}, rsp.getResultCode())){
            return new PinInputResult(rsp.getPinBlock(), rsp.getKsn());
        }
        return null;
    }
    
    /**
     * Same null-on-failure rule; the response supplies the PIN block and KSN without a
     * caller-supplied block.
     */
    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey workingKey, PinManageType manageType,
            AccountInputType accountInputType, String pinInputContent,byte[] dukptSn) {
        PinInputNoKeyboardCommand.PinInputNoKeyboardResponse rsp = (PinInputNoKeyboardCommand.PinInputNoKeyboardResponse)execute(new PinInputNoKeyboardCommand(workingKey, manageType, accountInputType, pinInputContent,dukptSn));
        if(Arrays.equals(new byte[]{0x00}, rsp.getResultCode())){
            return new PinInputResult(rsp.getPinBlock(), rsp.getKsn());
        }
        return null;
    }
    
    /**
     * Computes a MAC over data of any size by chaining commands. For 2500 bytes it sends
     * FIRST_BLOCK with bytes 0-1023, then NEXT_BLOCK with 1024-2047, then LAST_BLOCK with the
     * remaining 452. It returns the MAC and KSN from the last response. Each step copies the
     * unsent tail into a new array.
     */
    @Override
    public MacResult calcMacWithBigData(MacAlgorithm type, PinManageType pinManageType, WorkingKey wk,
            byte[] dataForMac) {
        MacCommand.MacResponse rsp = null;
        // Data of 1024 bytes or less, and null data, skip chunking and go as a single ONLY_BLOCK
        // command.
        if(null != dataForMac && dataForMac.length > blockSize){
            boolean firstSign = true;
            byte[] notSendData = dataForMac;
            do{
                MacCommand cmd = null;
                byte[] tmp = null;
                // The first piece is always a full 1024 bytes, because this branch runs only when
                // there are more than 1024 bytes.
                if(firstSign){
                    tmp = new byte[blockSize];
                    System.arraycopy(notSendData, 0, tmp, 0, tmp.length);
                    byte[] remainData = new byte[notSendData.length - tmp.length];
                    System.arraycopy(notSendData, tmp.length, remainData, 0, remainData.length);
                    notSendData = remainData;
                    cmd = new MacCommand(MacCommand.MacBlockType.FIRST_BLOCK, type, pinManageType, wk,tmp);
                    firstSign = false;
                }else{
                    // A remainder of up to 1024 bytes is sent as LAST_BLOCK, so 2048 bytes become
                    // exactly FIRST and LAST with no NEXT. A larger remainder goes as NEXT_BLOCK.
                    if(notSendData.length <= blockSize){
                        tmp = notSendData;
                        notSendData = new byte[0];
                        cmd = new MacCommand(MacCommand.MacBlockType.LAST_BLOCK, type, pinManageType, wk,tmp);
                    }else{
                        tmp = new byte[blockSize];
                        System.arraycopy(notSendData, 0, tmp, 0, tmp.length);
                        byte[] remainData = new byte[notSendData.length - tmp.length];
                        System.arraycopy(notSendData, tmp.length, remainData, 0, remainData.length);
                        notSendData = remainData;
                        cmd = new MacCommand(MacCommand.MacBlockType.NEXT_BLOCK, type, pinManageType, wk,tmp);
                    }
                }
                // Each chunk's response overwrites rsp, so only the one after LAST_BLOCK supplies
                // the result. The loop ends once no unsent bytes remain.
                rsp = (MacCommand.MacResponse)execute(cmd);
            }while (notSendData.length > 0);
            return new MacResult(rsp.getMac(),rsp.getKsn());
        }else{
            rsp = (MacCommand.MacResponse)execute(new MacCommand(MacCommand.MacBlockType.ONLY_BLOCK, type, pinManageType, wk, dataForMac));
            return new MacResult(rsp.getMac(),rsp.getKsn());
        }
    }

    /**
     * Returns the device's load result without checking it, so a failed KSN load does not throw
     * here.
     */
    @Override
    public KSNLoadResult ksnLoad(KSNKeyType keyType, int mkId, byte[] ksn,
            byte[] key, int loadVersion, byte[] peripheralType) {
        KsnLoadCommand.KsnLoadResponse rsp = (KsnLoadCommand.KsnLoadResponse) execute(new KsnLoadCommand(keyType,mkId,ksn,key, loadVersion, peripheralType));
        return rsp.getResult();
    }

    /**
     * Returns the device's result code rather than throwing on failure; loadPrivateKey below does
     * the same.
     */
    @Override
    public LoadPKResultCode loadPublicKey(LoadPKType pkType, int loadVersion, String mainKeyVersion,
            byte[] keyIndex, byte[] exponentLen, byte[] exponent, byte[] keyCheckFactors) {
        final LoadPublicKeyCommand.LoadPublicKeyResponse rsp = (LoadPublicKeyCommand.LoadPublicKeyResponse) execute(new LoadPublicKeyCommand(pkType,
            loadVersion, mainKeyVersion, keyIndex, exponentLen, exponent, keyCheckFactors));
        return rsp.getResultCode();
    }

    @Override
    public LoadPriKResultCode loadPrivateKey(LoadPriKType loadType, int loadVersion, String mainKeyVersion,
            byte[] n, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] inverseQ, byte[] exponentLen,
            byte[] keyCheckFactors) {
        final LoadPrivateKeyCommand.LoadPrivateKeyResponse rsp = execute(new LoadPrivateKeyCommand(loadType, loadVersion,  mainKeyVersion,
            n, p, q, dp, dq, inverseQ, exponentLen, keyCheckFactors));
        return rsp.getResultCode();
    }

    @Override
    public PublicKey getPublicKey(LoadPKType keyType, int keyIndex) {
        final GetPublicKeyCommand.GetPublicKeyResponse rsp = execute(new GetPublicKeyCommand(keyType, keyIndex));
        return rsp.getPublicKey();
    }

    @Override
    public LoadDukptResultCode loadDukptKey(byte keyGroup, byte keyIndex, byte loadType, byte[] key){
        // DUKPT key loads wait up to 20 seconds, the longest wait in this class.
        final LoadDukptKeyCommand.LoadDukptKeyResponse rsp = executeWithTimeout(new LoadDukptKeyCommand(keyGroup, keyIndex, loadType, key),20L,TimeUnit.SECONDS);
        return rsp.getResultCode();
    }

    @Override
    public byte[] getPassageKey() {
        PassageKeyCommand.PassageKeyResponse response = execute(new PassageKeyCommand());
        return response.getPassageKey();
    }

    /**
     * The three loadAES overloads take raw bytes, strings, or strings with a random value and an
     * encrypted key. Each reports the device's answer as a boolean, with failure returned as
     * false.
     */
    @Override
    public boolean loadAES(byte[] keyIndex, byte[] keyInfo) {
        LoadAesCommand.LoadAesResponse response = (LoadAesCommand.LoadAesResponse) execute(new LoadAesCommand(keyIndex, keyInfo));
        return response.isSuccess();
    }

    @Override
    public boolean loadAES(String keyIndex, String keyInfo) {
        LoadAesCommand.LoadAesResponse response = (LoadAesCommand.LoadAesResponse) execute(new LoadAesCommand(keyIndex, keyInfo));
        return  response.isSuccess();
    }

    @Override
    public boolean loadAES(String random, String keyIndex, String encryptedKeyValue) {
        LoadAesCommand.LoadAesResponse response = (LoadAesCommand.LoadAesResponse) execute(new LoadAesCommand(random, keyIndex, encryptedKeyValue));
        return  response.isSuccess();
    }
}
