package com.newland.me.module.printer;

import com.newland.mtypex.BaseDevice;

/**
 * 打印机模块，同 {@link ChunkedBitmapPrinter}
 */
public class PrinterModule extends ChunkedBitmapPrinter {

    public PrinterModule(BaseDevice dev) {
        super(dev);
    }
}
