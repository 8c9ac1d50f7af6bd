package com.newland.mtype.module.common.scanner;

import com.newland.mtype.event.DeviceEventListener;

/**
 * 扫码结果监听器：扫到条码、取消、超时或失败时收到一个 {@link ScanEvent}
 */
public interface ScannerListener extends DeviceEventListener<ScanEvent> {
}
