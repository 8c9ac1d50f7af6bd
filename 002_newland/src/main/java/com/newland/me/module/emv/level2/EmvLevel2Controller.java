/*
 * Runs EMV level-2 transactions by forwarding each kernel step to the device's level-2 extension
 * module, which is fetched again on every call. The overridden hooks are where the base
 * transaction flow reaches that module: resetContext, runKernel, runSecondIssuance, finishKernel
 * and createModuleConfig. While the kernel runs, the caller answers application selection and PIN
 * entry through selectApplication and sendPinInputResult. These pass the data to the callbacks
 * held in the volatile callbacks field, and throw if no such callback is waiting.
 */
package com.newland.me.module.emv.level2;

import com.newland.me.module.emv.EmvModuleBase;
import com.newland.me.module.emv.EmvPlugin;
import com.newland.me.module.emv.EmvTransContext;
import com.newland.me.module.emv.EmvTransactionBase;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 配合二代专用控制器
 * 
 * 
 */
public class EmvLevel2Controller extends EmvTransactionBase implements EmvTransController{

	
	private  DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvLevel2Controller.class);
	/**
     * 回调接口包装器
     */
    volatile EmvCallbacks callbacks = new EmvCallbacks();
	
	
	/**
	 * 构造函数
	 *
	 *
	 * @param device
	 * @param listener
	 */
	public EmvLevel2Controller(Device device, EmvControllerListener listener) {
		super(device, listener);
	}
	
	/**
	 * 构造带插件的控制器
	 * @param device
	 * @param listener
	 * @param plugins
	 */
	public EmvLevel2Controller(Device device,
			EmvControllerListener listener, List<EmvPlugin> plugins) {
		super(device, listener, plugins);
	}
	
	@Override
	public EmvTransInfo getTransferInfo(Set<Integer> tags) {
		// Reads the requested tags within the current transaction context, while getCardInfo below
		// passes a null context instead.
		return getLevel2Module().getInfo(EmvTransInfo.class, getTransContext(), tags);
	}
	@Override
	public EmvCardInfo getCardInfo(Set<Integer> tags) {
		return getLevel2Module().getInfo(EmvCardInfo.class, null, tags);
	}
	
	/**
	 * Reads logs numbered from 1 up to the count the module reports, and stops at the first null
	 * read. For a count of 3 where record 2 reads null, the list holds only record 1. A null
	 * handle gives an empty list without reading any record, and so does a count of zero or less.
	 */
	public List<PbocTransLog> getPbocLogs(){
		List<PbocTransLog> list = new ArrayList<PbocTransLog>();
		int sum = getLevel2Module().getPbocLogCount();
		PbocLogHandle handle = getLevel2Module().getPbocLogHandle();
		if(handle==null){
			return list;
		}
		logger.debug("=====getPbocLog start======="+System.currentTimeMillis());
		for(int i=1;i<=sum;i++){
			PbocTransLog log = getLevel2Module().readPbocLog(i, handle);
			logger.debug("=====getPbocLog =======seq:"+i+System.currentTimeMillis());
			if(null == log){
				break;
			}
			list.add(log);
		}
		logger.debug("=====getPbocLog over======="+System.currentTimeMillis());
		return list;
	}

	@Override
	public EmvTransInfo runKernel(EmvTransContext ctx,
			EmvTransInfo initTransInfo) {
		return getLevel2Module().startTransfer(ctx, initTransInfo);
	}

	@Override
	protected EmvTransInfo runSecondIssuance(EmvTransContext ctx,
			SecondIssuanceRequest request, EmvTransInfo info) {
		return getLevel2Module().secondIssuance(ctx,request,info);
	}

	@Override
	protected void finishKernel(EmvTransContext ctx, boolean transSuccess) {
		getLevel2Module().notifyTransResult(ctx, transSuccess);
	}
	
	/**
	 * Passes the chosen application data to the pending selection callback. With none pending it
	 * throws DeviceRTException with code -107, so the choice is never silently dropped.
	 */
	@Override
	public void selectApplication(byte[] appSelectData) {
		if (callbacks != null && callbacks.aidSelectRunnable != null) {
            callbacks.aidSelectRunnable.setResult(appSelectData);
        } else {
            throw new DeviceRTException(-107, "aidselectRunnable should not be null!");
        }
	}
	@Override
	public void sendPinInputResult(int pinpadResult, byte[] pinInputResult) {
		if (callbacks != null && callbacks.pinEntryRunnable != null) {
            callbacks.pinEntryRunnable.setResult(pinpadResult, pinInputResult);
        } else {
            throw new DeviceRTException(-107, "pinEntryRunnable should not be null!");
        }
	}
	/**
	 * Maps the media module reported by callbacks to a number: COMMON_ICCARD gives 0 and
	 * COMMON_NCCARD gives 1. A null or any other module throws EmvTransferException.
	 */
	@Override
	protected int getMediaType() {
		ModuleType mt = callbacks.getMediaModuleType();
		System.out.println("getMediaType = "+mt);
		if(mt != null){
			if(mt == ModuleType.COMMON_ICCARD){
				return 0;
			}
			if(mt == ModuleType.COMMON_NCCARD){
				return 1;
			}
		}
		throw new EmvTransferException("not supported mediatype!");
	}
	boolean supportsMediaType(ModuleType mtype) {
		return supportsModule(mtype);
	}
	
	/**
	 * The level-2 module is looked up by name on every call. Each delegating method therefore uses
	 * whatever the device currently registers as "EMV_INNERLEVEL2", the name K21 registers it under.
	 */
	protected EmvLevel2Module getLevel2Module() {
		return (EmvLevel2Module)getDevice()
				.getExModule("EMV_INNERLEVEL2");
	}
	void initEmv() {
		getLevel2Module().initEmv(getTransContext());
	}
	/**
	 * Resets by calling the native suspend entry on the module with argument 0, since this class
	 * keeps no transaction state of its own to clear.
	 */
	@Override
	protected void resetContext() {
		System.out.println("beforeEmvStart...................");
		getLevel2Module().jni.jniemvSuspend(0);
	}
	/**
	 * The module currently registered on the device also serves as the configuration module, so
	 * configuration and transaction calls reach the same object.
	 */
	@Override
	protected EmvModuleBase createModuleConfig() {
		return getLevel2Module();
	}
	
	
	
	
	
	

}
