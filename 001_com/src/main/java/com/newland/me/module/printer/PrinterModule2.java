package com.newland.me.module.printer;

import com.newland.mtypex.BaseDevice;

/**
 * 打印机模块，同 {@link RasterPrinter}
 */
public class PrinterModule2 extends RasterPrinter {

    public PrinterModule2(BaseDevice dev) {
        super(dev);
    }
}
