/*
 * Talks to the device's PIN pad through request objects sent with the inherited execute. PIN entry
 * comes in two forms: one reports keys and the final result to a listener as PinInputEvent
 * objects, and the other blocks and returns the result or null. Both forms store their request in
 * activeRequest before starting, so cancelPinInput can cancel it from another thread. Encryption,
 * decryption, MAC and key loading each send one request. Most of them treat any answer code other
 * than "00" as failure and throw DeviceRTException with code -103. encryptPIN returns null on a
 * non-zero status instead, and loadIPEK and loadPublicKey pass the device's result code back
 * unchecked.
 */
package com.newland.me.pin;

import com.newland.me.command.pin.CalcMacRequest;
import com.newland.me.command.pin.DecryptCommand;
import com.newland.me.command.pin.LoadIpekRequest;
import com.newland.me.command.pin.LoadMainKeyRequest;
import com.newland.me.command.pin.LoadPublicKeyRequest;
import com.newland.me.command.pin.LoadWorkingKeyRequest;
import com.newland.me.command.pin.EncryptPinRequest;
import com.newland.me.command.pin.EncryptRequest;
import com.newland.me.command.pin.PinInputRequest;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AsyncSupport;
import com.newland.mtypex.BaseModule;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.protocol.Response;
import com.newland.mtypex.request.PendingRequest;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PinInputModule2 extends BaseModule implements PinInput {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(PinInputModule2.class);

    /**
     * The PIN input request started last. Both startStandardPinInput methods write it, and
     * cancelPinInput reads and clears it. volatile makes a write on one thread visible to the
     * thread that cancels.
     */
    protected volatile PendingRequest activeRequest;

    /**
     * 用户取消操作时的返回码
     */
    private static final int CANCEL_CODE = 0x6;

    private static final int MAX_DATA_LENGTH = 1024;

    public PinInputModule2(BaseDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {

        // Reported as a non-standard module whose standard type is COMMON_PININPUT, with a null
        // extended type name.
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

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#cancelPinInput()
     */
    @Override
    public synchronized void cancelPinInput() {
        // Copying to a local and clearing the field before cancel means a repeated call finds null
        // and does nothing. synchronized keeps two cancel calls from both passing the null check.
        if (activeRequest != null) {
            PendingRequest req = activeRequest;
            activeRequest = null;
            req.cancel();
        }
    }

    @Override
    public byte[] encrypt(WorkingKey workingKeyInfo, EncryptType encryptType,
                          byte[] paddingType, byte[] dataToEncrypt) {
        // Builds the request from the EncryptType overload. The decrypt method below sends the
        // same request with the decrypt mode (DecryptCommand).
        EncryptRequest.Response rsp = execute(new EncryptRequest(workingKeyInfo,
                encryptType, paddingType, dataToEncrypt));
        // Any answer code other than "00", null included, raises DeviceRTException -103 instead of
        // returning data.
        String ansCode = rsp.getAnswerCode();
        if (!"00".equals(ansCode)) {
            throw new DeviceRTException(
                    -103,
                    "encrypt failed: AnswerCode = "
                            + ansCode);
        }
        return rsp.getResult();
    }

    @Override
    public byte[] decrypt(WorkingKey workingKeyInfo, EncryptType encryptType,
                          byte[] paddingType, byte[] dataToDecrypt) {
        // Same answer-code check as encrypt; the reply is read as an EncryptRequest.Response.
        EncryptRequest.Response rsp = execute(new DecryptCommand(workingKeyInfo,
                encryptType, paddingType, dataToDecrypt));
        String ansCode = rsp.getAnswerCode();
        if (!"00".equals(ansCode)) {
            throw new DeviceRTException(
                    -103,
                    "decrypt failed: AnswerCode = "
                            + ansCode);
        }
        return rsp.getResult();
    }


    @Override
    public void startStandardPinInput(WorkingKey workingKey,
                                      KeyManageType keyManageType, AccountInputType accountType,
                                      String acctNo, int pinLenMin, byte[] panBlock, boolean autoEnter,
                                      String showInfo, long timeout, TimeUnit unit,
                                      DeviceEventListener<PinInputEvent> listener) {
        // toSeconds truncates, so 1500 ms becomes 1 second and anything under a second becomes 0.
        // The device is given this value, while the wait here is 3 seconds longer (30 becomes 33).
        int timeoutSeconds = (int) (unit.toSeconds(timeout));
        int blockTimeout = timeoutSeconds + 3;
        PinInputRequest req = new PinInputRequest(workingKey, keyManageType,
                accountType, acctNo, pinLenMin, panBlock, autoEnter, showInfo,
                timeoutSeconds);
        // Stored before execute so that a cancel during the start reaches this request.
        activeRequest = req;

        // The listener receives the events the handler below builds from each device response.
        execute(req, blockTimeout, TimeUnit.SECONDS,
                listener, new AsyncSupport.Handler<PinInputEvent>() {
                    public PinInputEvent toPinInputEvent(Response rsp) {
                        PinInputEvent ev;
                        try {
                            // A null result of resolve becomes an empty PinInputEvent, the same
                            // event a user cancel produces.
                            rsp = resolve(rsp);
                            if (rsp == null) {
                                ev = new PinInputEvent();
                            } else {
                                if (rsp instanceof PinInputRequest.Notification) {
                                    PinInputRequest.Notification notification = (PinInputRequest.Notification) rsp;
                                    // Notifications report keys pressed during entry: type 0x0D
                                    // maps to ENTER and 0x0A to BACKSPACE. Any other type becomes
                                    // an error event holding its hex dump rather than being
                                    // thrown.
                                    if (notification.getType() == 0x0D) {
                                        ev = new PinInputEvent(
                                                PinInputEvent.NotifyStep.ENTER);

                                    } else if (notification.getType() == 0x0A) {
                                        ev = new PinInputEvent(
                                                PinInputEvent.NotifyStep.BACKSPACE);
                                    } else {
                                        DeviceInvokeException e =
                                                new DeviceInvokeException("unknown notification type!" + Dump.getHexDump(new byte[]{(byte) notification.getType()}));
                                        ev = new PinInputEvent(e);
                                    }
                                } else {
                                    // Any response that is not a Notification is taken as the
                                    // final Outcome. A response of another type fails this cast
                                    // and ends up in the catch below.
                                    PinInputRequest.Outcome outcome = (PinInputRequest.Outcome) rsp;
                                    // return code 6: the user cancelled PIN input
                                    if (CANCEL_CODE == outcome.getReturnCode()) {

                                        logger.debug("user cancel input:return code:" + outcome.getReturnCode());
                                        ev = new PinInputEvent();

                                    } else {

                                        // A normal finish carries the PIN block, KSN and extra
                                        // data from the device.
                                        ev = new PinInputEvent(outcome.getPin(),
                                                outcome.getKsn(),
                                                outcome.getData());

                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Every exception, whether from resolve, the cast or the event
                            // constructors, reaches the listener as an error event, so this
                            // handler does not throw.
                            ev = new PinInputEvent(e);
                        }
                        return ev;
                    }

                    @Override
                    public DeviceEvent toDeviceEvent(Response rsp) {
                        // Both callbacks produce the same PinInputEvent for a given response.
                        return toPinInputEvent(rsp);
                    }

                });
    }

    @Override
    public PinInputEvent startStandardPinInput(WorkingKey workingKey,
                                               KeyManageType keyManageType, AccountInputType accountType,
                                               String acctNo, int pinMaxLen, byte[] panBlock, boolean autoEnter, String showInfo, long timeout, TimeUnit unit) {
        int timeoutSeconds = (int) (unit.toSeconds(timeout));
        // Same conversion as in the listener form: the device gets timeoutSeconds, and this call
        // waits 3 seconds longer.
        int blockTimeout = timeoutSeconds + 3;
        PinInputRequest req = new PinInputRequest(workingKey, keyManageType,
                accountType, acctNo, pinMaxLen, panBlock, autoEnter, showInfo,
                timeoutSeconds);
        activeRequest = req;
        Response rsp = execute(req, blockTimeout, TimeUnit.SECONDS);
        // A null response, a notification and a user cancel all return null, so a caller cannot
        // tell them apart by the result.
        if (rsp == null) {
            return null;
        }
        if (rsp instanceof PinInputRequest.Notification) {
            logger.debug("not support notification using blocking method!");
            return null;
        }

        // Any other response type fails this cast with a ClassCastException, which goes to the
        // caller.
        PinInputRequest.Outcome outcome = (PinInputRequest.Outcome) rsp;

        // return code 6: the user cancelled PIN input
        if (CANCEL_CODE == outcome.getReturnCode()) {

            logger.debug("user cancel input:return code:" + outcome.getReturnCode());
            return null;

        } else {
            return new PinInputEvent(outcome.getPin(), outcome.getKsn(),
                    outcome.getData());
        }
    }


    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#encryptPIN(com.newland.mtype.module.common.pin.WorkingKey, com.newland.mtype.module.common.pin.KeyManageType, com.newland.mtype.module.common.pin.AccountInputType, java.lang.String, byte[])
     */
    @Override
    public PinInputResult encryptPIN(WorkingKey workingKey,
                                     KeyManageType keyManageType, AccountInputType accountType,
                                     String acctNo, byte[] pin) {
        EncryptPinRequest.Response rsp = execute(new EncryptPinRequest(
                workingKey, keyManageType, accountType, acctNo, pin));

        // Success needs a status of exactly one zero byte. Any other status, including a null one,
        // returns null rather than throwing.
        if (Arrays.equals(new byte[]{(byte)(0x00)}, rsp.getStatus())) {
            return new PinInputResult(rsp.getPinBlock(), rsp.getKsn());
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#calcMac(com.newland.mtype.module.common.pin.MacAlgorithm, com.newland.mtype.module.common.pin.KeyManageType, com.newland.mtype.module.common.pin.WorkingKey, byte[])
     */
    @Override
    public MacResult calcMac(MacAlgorithm macAlgorithm,
                             KeyManageType keyManageType, WorkingKey workingKeyInfo, byte[] msgToMac) {

        // Returns the MAC only when the answer code is "00"; otherwise it throws DeviceRTException
        // -103.
        CalcMacRequest.Response rsp = execute(new CalcMacRequest(macAlgorithm, keyManageType, workingKeyInfo, msgToMac));
        String ansCode = rsp.getAnswerCode();
        if (!"00".equals(ansCode)) {
            throw new DeviceRTException(
                    -103,
                    "calcMac failed: AnswerCode = "
                            + ansCode);
        }
        return rsp.getMacResult();

    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#loadMainKey(com.newland.mtype.module.common.pin.KekUsingType, int, byte[], byte[], int)
     */
    @Override
    public byte[] loadMainKey(KekUsingType kekUsingType, int kekIdx, byte[] kek,
                              byte[] checkData, int checkAlg) {
        // Unlike the other requests here, this one is given a fixed 5-second timeout.
        LoadMainKeyRequest.Response rsp = execute(new LoadMainKeyRequest(
                kekUsingType, kekIdx, kek, checkData, checkAlg), 5L, TimeUnit.SECONDS);
        String ansCode = rsp.getAnswerCode();
        if (!"00".equals(ansCode)) {
            throw new DeviceRTException(
                    -103,
                    "load main key failed: AnswerCode = "
                            + ansCode);
        }
        byte[] checkValue = rsp.getCheckValue();
        // Only the check value is logged, in hex; the key bytes are not. The check value is then
        // returned to the caller.
        logger.debug("load mk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#loadWorkingKey(com.newland.mtype.module.common.pin.WorkingKeyType, int, int, byte[], byte[])
     */
    @Override
    public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int kekIdx,
                                 int kekAlg, byte[] encryptKey, byte[] checkData) {

        LoadWorkingKeyRequest.Response rsp = execute(new LoadWorkingKeyRequest(
                workingKeyType, kekIdx, kekAlg, encryptKey, checkData));
        String ansCode = rsp.getAnswerCode();
        if (!ansCode.equals("00")) {
            throw new DeviceRTException(
                    -103,
                    "load working key failed: AnswerCode = "
                            + ansCode);
        }
        // The check value is returned only after a "00" answer code, so a returned value always
        // comes from a successful load.
        byte[] checkValue = rsp.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#loadIPEK(com.newland.mtype.module.common.pin.KSNKeyType, int, byte[], byte[], int, byte[])
     */
    @Override
    public KSNLoadResult loadIPEK(KSNKeyType ksnKeyType, int kekIdx,
                                  byte[] ipek, byte[] ksn, int appKeyIndex, byte[] checkValue) {
        LoadIpekRequest.Response rsp = execute(new LoadIpekRequest(ksnKeyType,
                kekIdx, ipek, ksn, appKeyIndex, checkValue));
        // A null response returns null. Otherwise the device's KSNLoadResult is passed back
        // without any answer-code check.
        if (rsp != null) {
            return rsp.getResult();
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#loadPublicKey(com.newland.mtype.module.common.pin.LoadPKType, int, java.lang.String, byte[], byte[], byte[], byte[])
     */
    @Override
    public LoadPKResultCode loadPublicKey(LoadPKType type, int index,
                                          String algoFlag, byte[] rid, byte[] PKName,
                                          byte[] signature, byte[] PK) {
        LoadPublicKeyRequest.Response rsp = execute(new LoadPublicKeyRequest(
                type, index, algoFlag, rid, PKName, signature, PK));
        // A null response returns null; otherwise the result code is returned as the device gave
        // it, with no check here.
        if (rsp != null) {
            return rsp.getResultCode();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#encrypt(com.newland.mtype.module.common.pin.EncryptAlgorithm, com.newland.mtype.module.common.pin.WorkingKey, byte[], byte[])
     */
	@Override
	public byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey workingKeyInfo,
			byte[] padding, byte[] dataToEncrypt) {
	    
        // The low bits give the key mode: 0x01 for any mode other than ECB and 0x02 for ECB. The
        // switch then ORs the algorithm into the high nibble, so ECB with UMS gives 0x32.
        int encryptType = 0x01;
        
        if(null != algorithm){
        	if(algorithm.getKeyMode() == EncryptAlgorithm.KeyMode.ECB){
        		
        		//ECB
        		encryptType = 0x02;
        	}
        	byte encryptModel = 0x00;
        	
        	
        	// An algorithm outside these four throws IllegalArgumentException before anything is
        	// sent to the device.
        	switch(algorithm.getAlgorithm()){
        		case STANDARD:
    			// 标准算法
        			encryptModel = (byte) (encryptType | 0x00);
        			break;
        		case HANYIN:
    			//汉信算法
    			encryptModel = (byte) (encryptType | 0x10);
        			break;
        		case DOUBLE_DISPERSE:
    			// 双层离散算法
        			encryptModel = (byte) (encryptType | 0x20);
        			break;
        		case UMS:
    			// ums算法
        			encryptModel = (byte) (encryptType | 0x30);
        			break;
        		default:
        			throw new IllegalArgumentException("不正确的加密算法标识!");
        	}
        
        	// Uses the EncryptRequest constructor that takes the mode byte built above, then
        	// applies the same "00" answer-code check as the other calls.
        	EncryptRequest.Response rsp = execute(new EncryptRequest(workingKeyInfo,encryptModel,padding,dataToEncrypt));
            String ansCode = rsp.getAnswerCode();
            if (!"00".equals(ansCode)) {
                throw new DeviceRTException(
                        -103,
                        "encrypt failed: AnswerCode = "
                                + ansCode);
            }
            return rsp.getResult();
        }else{
        	// A null algorithm is rejected before any request is built or sent.
        	throw new IllegalArgumentException("加密算法不能为空!");
        }
	}

	/*
     * (non-Javadoc)
     * @see com.newland.mtype.module.common.pin.PinInput#decrypt(com.newland.mtype.module.common.pin.EncryptAlgorithm, com.newland.mtype.module.common.pin.WorkingKey, byte[], byte[])
     */
	@Override
	public byte[] decrypt(EncryptAlgorithm algorithm, WorkingKey workingKeyInfo,
			byte[] padding, byte[] dataToDecrypt) {
	    
	    // Decryption uses 0x03, or 0x04 for ECB, as the low bits. For example, DOUBLE_DISPERSE
	    // outside ECB gives 0x23.
	    int encryptType = 0x03;
	    
	    if(null != algorithm){
        	if(algorithm.getKeyMode() == EncryptAlgorithm.KeyMode.ECB){
        		
        		//ECB
                encryptType = 0x04;
        	}
        	byte encryptModel = 0x00;
        	
	        	
	        // The algorithm nibble is added exactly as in encrypt; only the low bits differ.
	        switch(algorithm.getAlgorithm()){
			    case STANDARD:
			        // 标准算法
			        encryptModel = (byte) (encryptType | 0x00);
			        break;
			    case HANYIN:
			        //汉信算法
			        encryptModel = (byte) (encryptType | 0x10);
			        break;
			    case DOUBLE_DISPERSE:
			        // 双层离散算法
			        encryptModel = (byte) (encryptType | 0x20);
			        break;
			    case UMS:
			        // ums算法
			        encryptModel = (byte) (encryptType | 0x30);
			        break;
			    default:
			        throw new IllegalArgumentException("不正确的加密算法标识!");
	    }
		    
		
	        // Decryption goes out as the same EncryptRequest as encryption, and only the mode byte
	        // differs.
	        EncryptRequest.Response rsp = execute(new EncryptRequest(workingKeyInfo,
	                encryptModel, padding, dataToDecrypt));
	        String ansCode = rsp.getAnswerCode();
	        if (!"00".equals(ansCode)) {
	            throw new DeviceRTException(-103,
	                    "encrypt failed: AnswerCode = " + ansCode);
	        }
	        return rsp.getResult();
	    }else{
	    	// As in encrypt, a null algorithm throws IllegalArgumentException and sends nothing.
	    	throw new IllegalArgumentException("加密算法不能为空!");
	    }
	}

}
