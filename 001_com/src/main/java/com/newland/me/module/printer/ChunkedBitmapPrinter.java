/*
 * Prints a bitmap by binarizing it, cutting it into bands of rows that fit the buffer and
 * rasterizing each band with the inherited helpers. Each band is sent as an 'M' print request, and
 * the last one is flagged as the end. The band size comes from getBufferSize(), which here returns
 * 3900 instead of the base default. Scripts go out as a 0x4a request.
 */
package com.newland.me.module.printer;

import android.graphics.Bitmap;

import com.newland.me.command.extended.print.PrintRequest;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.BaseDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 分块位图打印机，可以打印任意大小的图片.<br/>
 *
 */
public class ChunkedBitmapPrinter extends RasterPrinter implements Printer {

    /**
     * 打印内容的长度
     */
    private int bufferSize = 3650 + 250;

    public ChunkedBitmapPrinter(BaseDevice dev) {
        super(dev);
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 打印图片，位图先二值化，再按缓冲区大小分块发送，最后一块带结束标识<br/>
     *
     * @param bm 位图
     * @param density 打印密度
     */
    @Override
    public void print(int density, Bitmap bm, long timeout, TimeUnit unit) {
        List<byte[]> rasterImages = new ArrayList<byte[]>();
        bm = binarize(bm);
        int height = bm.getHeight();
        int width = bm.getWidth();
        // Rows per band: at width 384 a row is 48 bytes, so 3900 / 48 = 81 rows. The 6-byte header
        // of each band is not counted here.
        int chunkHeight = (getBufferSize()) / bytesForWidth(width);
        // For height 200 the loop yields bands of 81, 81 and 38 rows. The band that reaches the
        // bottom is cut to the rows left and ends the loop through the break.
        for (int line = 0; line <= height; ) {
            if (line + chunkHeight >= height) {
                rasterImages.add(rasterize(bm, line, height - line, width, density));
                line += height - line;
                break;
            } else {
                rasterImages.add(rasterize(bm, line, chunkHeight, width, density));
                line += chunkHeight;
            }
        }

        // All bands are built before the first one is sent. Byte 2 goes with the final band and
        // byte 1 with every earlier band.
        for (int i = 0; i < rasterImages.size(); i++) {
            if (i == rasterImages.size() - 1) {
                // Each request gets the full timeout on its own; the timeout is not shared across
                // bands.
                execute(new PrintRequest((byte) 'M', PrintContext.defaultContext(), rasterImages.get(i), (byte) 2), timeout, unit);
            } else {
                execute(new PrintRequest((byte) 'M', PrintContext.defaultContext(), rasterImages.get(i), (byte) 1), timeout, unit);
            }
        }
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        PrintRequest.Response rsp = execute(
                new PrintRequest(
                        (byte) 0x4a, context, script),
                timeout, unit);
        return rsp.getResult();
    }
}
