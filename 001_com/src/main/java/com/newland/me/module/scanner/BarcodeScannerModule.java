package com.newland.me.module.scanner;

import com.newland.me.command.scanner.ScanCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent.ProcessState;
import com.newland.mtype.module.common.scanner.ScanEvent;
import com.newland.mtype.module.common.scanner.ScannerListener;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;

import java.util.concurrent.TimeUnit;

/**
 * 条码扫描模块：扫码在终端上进行，结果异步交给 {@link ScannerListener}
 */
public class BarcodeScannerModule extends AbstractModule {
    /**
     * 终端按给定超时扫码，主机比它多等的时间
     */
    private static final long EXTRA_WAIT_MILLIS = 3000;

    private volatile ScanCommand pending;

    public BarcodeScannerModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_BARCODESCANNER;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * 开始扫码，立即返回。扫到条码、超时、失败或 {@link #stopScan()} 时listener收到一个事件
     *
     * @param timeout 超时时间，不足1秒按1秒
     * @param unit    时间单位
     */
    public void startScan(long timeout, TimeUnit unit, ScannerListener listener) {
        int seconds = (int) Math.min(0xFFFF, Math.max(1, unit.toSeconds(timeout)));
        final ScanCommand command = new ScanCommand(seconds);
        pending = command;
        runAsyncWithTimeout(command, TimeUnit.SECONDS.toMillis(seconds) + EXTRA_WAIT_MILLIS,
                TimeUnit.MILLISECONDS, listener, new EventConverter<ScanEvent>() {
                    public ScanEvent convert(CommandResponse response) {
                        ScanEvent event = toEvent(response);
                        // A finished scan must not be cancelled later: cancel acts on whatever
                        // command the link runs then.
                        if (!event.isProcessing() && pending == command) {
                            pending = null;
                        }
                        return event;
                    }
                });
    }

    /**
     * 停止扫码：取消正在等待的扫码指令，listener收到取消事件
     */
    public void stopScan() {
        ScanCommand command = pending;
        if (command != null) {
            command.cancel();
        }
    }

    private ScanEvent toEvent(CommandResponse response) {
        if (response.getState() == CommandState.USER_CANCELED) {
            return new ScanEvent(ProcessState.USER_CANCELED, null, null);
        }
        if (response.getState() == CommandState.FAILED) {
            return new ScanEvent(ProcessState.FAILED, null, response.getException());
        }
        ScanCommand.Response scan = (ScanCommand.Response) response;
        if ("00".equals(scan.getAnswerCode())) {
            return new ScanEvent(ProcessState.SUCCESS, scan.getBarcode(), null);
        }
        if ("08".equals(scan.getAnswerCode())) {
            return new ScanEvent(ProcessState.PROCESSING, scan.getBarcode(), null);
        }
        return new ScanEvent(ProcessState.FAILED, null,
                new DeviceRTException(-100, "scan failed, answer code " + scan.getAnswerCode()));
    }
}
