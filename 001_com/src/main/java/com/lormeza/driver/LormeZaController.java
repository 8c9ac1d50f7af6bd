package com.lormeza.driver;

import android.content.Context;

import com.newland.mobjack_me11.MobileMSR;

public final class LormeZaController extends MobileMSR {
	public enum LormeZaControllerState {
		STATE_IDLE(1),
		STATE_WAITING_FOR_DEVICE(2),
		STATE_RECORDING(3),
		STATE_DECODING(4);
		
		private int state;
		
		LormeZaControllerState(int state) {
			this.state = state;
		}
		
		public int getState() {
			return state;
		}
	}
	
	public interface LormeZaStateChangedListener {
		void onInterrupted();
		
		void onNoDeviceDetected();
		
		void onDeviceReady();
		
		void onWaitingForDevice();
		
		void onDevicePlugged();
		
		void onDeviceUnplugged();
		
		void onError(int errorCode, String message);
		
		void onTimeout(int timeout);
		
		void onDecodeError(DecodeResult result);
		
		void onReceivedData(byte[] data, int length);
	}
	
	public enum DecodeResult {
		DECODE_SWIPE_FAIL(1),
		DECODE_CRC_ERROR(2),
		DECODE_COMM_ERROR(3),
		DECODE_UNKNOWN_ERROR(4);
		
		private int decode;
		
		DecodeResult(int decode) {
			this.decode = decode;
		}
		
		public int getDecode() {
			return decode;
		}
	}
	
	/**
	 * Every constructor call replaces this static delegate, so all instances forward to whichever
	 * controller was built last.
	 */
	private static MobileMSR sharedInstance = null;
	
	/**
	 * This object is only a forwarding shell; the real work goes to the instance made by
	 * newInstance with the same context and listener.
	 */
	public LormeZaController(Context p_context, LormeZaStateChangedListener p_delegate) {
		super();
		sharedInstance = newInstance(p_context, p_delegate);
	}
	
	@Override
	public void deleteLormeZa() {
		if(sharedInstance != null){
			sharedInstance.deleteLormeZa();
		}
		
		// Cleared even when it was already null, so later calls become no-ops returning false.
		sharedInstance = null;
	}
	
	@Override
	public void setDetectDeviceChange(boolean isDetectDeviceChange) {
		if(sharedInstance != null){
			sharedInstance.setDetectDeviceChange(isDetectDeviceChange);
		}
	}
	
	@Override
	public boolean detectDeviceChange() {
		if(sharedInstance != null){
			return sharedInstance.detectDeviceChange();
		}
		
		return false;
	}
	
	/**
	 * After deleteLormeZa the reader is stopped, so its state reads STATE_IDLE.
	 */
	@Override
	public LormeZaControllerState getLormeZaState() {
		if(sharedInstance != null){
			return sharedInstance.getLormeZaState();
		}
		
		return LormeZaControllerState.STATE_IDLE;
	}
	
	@Override
	public void startLormeZa() {
		if(sharedInstance != null){
			sharedInstance.startLormeZa();
		}
	}
	
	@Override
	public void stopLormeZa() {
		if(sharedInstance != null){
			sharedInstance.stopLormeZa();
		}
	}
	
	@Override
	public boolean isDevicePresent() {
		if(sharedInstance != null){
			return sharedInstance.isDevicePresent();
		}
		return false;
	}
	
	@Override
	public void setPackageLenth(int nLen) {
		if(sharedInstance != null){
			sharedInstance.setPackageLenth(nLen);
		}
	}
	
	@Override
	public boolean sendCommand(byte[] data) {
		if(sharedInstance != null){
			return sharedInstance.sendCommand(data);
		}
		
		return false;
	}
	
}
