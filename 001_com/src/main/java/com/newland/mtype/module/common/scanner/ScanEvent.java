package com.newland.mtype.module.common.scanner;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * 扫码事件：成功时带条码内容
 */
public class ScanEvent extends AbstractProcessDeviceEvent {
	private final String barcode;

	public ScanEvent(ProcessState state, String barcode, Throwable exception) {
		super("scan", state, exception);
		this.barcode = barcode;
	}

	/** 扫到的条码，未成功时为null */
	public String getBarcode() {
		return barcode;
	}
}
