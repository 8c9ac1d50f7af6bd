/*
 * Drives a printer module by sending one device request per call; init, status, paper feed, font,
 * word stock, line space and density each map to their own request. Text is encoded as GBK and
 * sent as a 'Z' request, and so are prepared scripts. A bitmap goes through print(Bitmap, ...),
 * which centres narrow images on a 384-dot line, and then print(int, Bitmap, ...). That method
 * binarizes it, splits it into bands of getBufferSize() / bytesForWidth(width) rows, and sends
 * each band as an 'M' request. rasterize builds each band with buildHeader, byteIndex and
 * bitIndex. Subclasses change the band size by overriding getBufferSize().
 */
package com.newland.me.module.printer;

import android.graphics.Bitmap;

import com.newland.me.command.printer.DensityRequest;
import com.newland.me.command.printer.FontRequest;
import com.newland.me.command.printer.InitRequest;
import com.newland.me.command.printer.LineSpaceRequest;
import com.newland.me.command.printer.PaperThrowRequest;
import com.newland.me.command.printer.PrintTextRequest;
import com.newland.me.command.printer.StatusRequest;
import com.newland.me.command.printer.WordStockRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseModule;
import com.newland.mtypex.BaseDevice;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 光栅打印机，可以打印任意大小的图片.
 */
public class RasterPrinter extends BaseModule implements Printer {
    /**
     * Mask of the red, green and blue bits. rasterize compares pixels under it, so alpha is
     * ignored and only an RGB of exactly 0xffffff leaves a dot unset.
     */
    private int whiteColor = 0xff_ff_ff;

    /**
     * 打印内容的长度，默认为1024
     */
    private int bufferSize = 1024;

    public RasterPrinter(BaseDevice dev) {
        super(dev);

    }

    /**
     * Sets the number of raster data bytes per band; the 6-byte header of each band comes on top
     * of it.
     */
    public RasterPrinter(BaseDevice dev, int bufferSize) {
        super(dev);
        this.bufferSize = bufferSize;
    }

    @Override
    public boolean isStandardModule() {
        // Reported as a non-standard module whose standard type is COMMON_PRINTER, with a null
        // extended type name.
        return false;
    }

    @Override
    public ModuleType getStandardModuleType() {

        return ModuleType.COMMON_PRINTER;
    }

    @Override
    public String getExModuleType() {

        return null;
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#init()
     */
    @Override
    public void init() {
        // Sent without a timeout argument, like the other setting and status requests in this
        // class.
        execute(new InitRequest());
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#getStatus()
     */
    @Override
    public PrinterStatus getStatus() {
        StatusRequest.Response rsp = execute(new StatusRequest());
        return rsp.getStatus();
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#paperThrow(com.newland.mtype.module.common.printer.ThrowType, int)
     */
    @Override
    public void paperThrow(ThrowType throwType, int lines) {
        execute(new PaperThrowRequest(throwType, lines));
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#setWordStock(com.newland.mtype.module.common.printer.WordStockType)
     */
    @Override
    public void setWordStock(WordStockType wordStockType) {
        execute(new WordStockRequest(wordStockType));
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#setLineSpace(int)
     */
    @Override
    public void setLineSpace(int space) {
        execute(new LineSpaceRequest(space));
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#setDensity(int)
     */
    @Override
    public void setDensity(int density) {
        execute(new DensityRequest(density));
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#setFontType(com.newland.mtype.module.common.printer.LiteralType, com.newland.mtype.module.common.printer.FontSettingScope, com.newland.mtype.module.common.printer.FontType)
     */
    @Override
    public void setFontType(LiteralType type,
                            FontSettingScope fontScope, FontType fontType) {
        execute(new FontRequest(type, fontScope, fontType));
    }

    /**
     * @see com.newland.mtype.module.common.printer.Printer#print(android.graphics.Bitmap, long, java.util.concurrent.TimeUnit)
     */
    @Override
    public void print(Bitmap bm, long timeout, TimeUnit unit) {
        // Centres the image on a 384-dot line: a narrower one is copied to its start on a white
        // line, for example 100 wide starts at 142. A wider one is printed as it is.
        int startX = (384 - bm.getWidth()) / 2;
        if (startX > 0) {
            int width = bm.getWidth(), height = bm.getHeight();
            int[] pixels = new int[width * height];
            bm.getPixels(pixels, 0, width, 0, 0, width, height);
            bm = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888);
            bm.eraseColor(0xffffffff);
            bm.setPixels(pixels, 0, width, startX, 0, width, height);
        }
        // Density 0 is passed, and the call dispatches to a subclass override when one exists, as
        // ChunkedBitmapPrinter has.
        print(0, bm, timeout, unit);
    }


    /**
     * @see com.newland.mtype.module.common.printer.Printer#print(java.lang.String, long, java.util.concurrent.TimeUnit)
     */
    @Override
    public PrinterResult print(String str, long timeout, TimeUnit unit) {
        byte[] strBytes;
        try {
            // GBK gives two bytes per Chinese character and one per ASCII character. If the
            // runtime lacks the charset, the error is rethrown as DeviceRTException with code
            // -105.
            strBytes = str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw new DeviceRTException(-105, e.getMessage(), e);
        }
        PrintTextRequest.Response rsp = execute(new PrintTextRequest(
                        (byte) 'Z', PrintContext.defaultContext(), strBytes),
                timeout, unit);
        return rsp.getResult();
    }


    /**
     * @see com.newland.mtype.module.common.printer.Printer#print(com.newland.mtype.module.common.printer.PrintContext, byte[], long, java.util.concurrent.TimeUnit)
     */
    @Override
    public PrinterResult print(PrintContext context, byte[] script,
                               long timeout, TimeUnit unit) {

        PrintTextRequest.Response rsp = execute(new PrintTextRequest(
                        (byte) 'Z', context, script),
                timeout, unit);
        return rsp.getResult();
    }


    /**
     * @see com.newland.mtype.module.common.printer.Printer#checkThenPrint(com.newland.mtype.module.common.printer.PrintContext, byte[], long, java.util.concurrent.TimeUnit)
     */
    @Override
    public PrinterResult checkThenPrint(PrintContext context, byte[] script,
                                        long timeout, TimeUnit unit) {

        // Delegates to print(PrintContext, byte[], ...), so the same 'Z' request goes out; this
        // method sends no status request of its own first.
        return print(context, script, timeout, unit);
    }

    /**
     * <p>
     * bytes[0]-bytes[1] BCD格式表示的行宽，6表示六个点<br/>
     * bytes[2]-bytes[3]  BCD格式表示的行数<br/>
     * bytes[4]-bytes[5]  BCD格式表示的打印密度<br/>
     */
    private byte[] buildHeader(int lineHeight, int width, int density) {
        // One array holds the 6-byte header followed by the zeroed bitmap area, so rasterize only
        // has to set bits. For width 384 and 81 rows it is 48 * 81 + 6 = 3894 bytes.
        byte[] header = new byte[bytesForWidth(width) * lineHeight + 6];
        Arrays.fill(header, (byte) 0);

        // Each value becomes four decimal digits packed as two BCD bytes; for example, width 384
        // gives "0384" and the bytes 0x03 0x84. Only the first two bytes are copied.
        byte[] widthbyte = ISOUtils.str2bcd(ISOUtils.padleft(width + "", 4, '0'), true);
        byte[] heightbyte = ISOUtils.str2bcd(ISOUtils.padleft(lineHeight + "", 4, '0'), true);
        byte[] densitybyte = ISOUtils.str2bcd(ISOUtils.padleft(density + "", 4, '0'), true);
        int start = 0;
        System.arraycopy(widthbyte, 0, header, start, 2);
        start += 2;
        System.arraycopy(heightbyte, 0, header, start, 2);
        start += 2;
        System.arraycopy(densitybyte, 0, header, start, 2);
        return header;
    }

    /**
     * 像素(x, y)所在字节的下标，跳过6字节的头
     */
    private int byteIndex(int x, int y, int width) {
        // Rows are bytesForWidth(width) bytes apart. For width 384, pixel (10, 2) lands at 2 * 48
        // + 10 / 8 + 6 = 103.
        return y * bytesForWidth(width) + x / 8 + 6;
    }

    /**
     * 像素x在字节中的位，高位在前
     */
    private int bitIndex(int px) {
        // Pixel 0 of a byte is bit 7 (0x80) and pixel 10 is bit 5, so the leftmost pixel is the
        // most significant bit.
        return 7 - px % 8;
    }

    @Override
    public void print(int density, Bitmap bm, long timeout, TimeUnit unit) {
        // Works on the binarized copy, so the caller's bitmap is left unchanged.
        bm = binarize(bm);
        int height = bm.getHeight();
        int width = bm.getWidth();
        // Rows per band: with the default 1024 bytes and width 384 that is 1024 / 48 = 21 rows.
        int chunkHeight = (getBufferSize()) / bytesForWidth(width);
        // Each band is rasterized and sent before the next one is built. The band reaching the
        // bottom takes the rows left; for example, height 50 gives 21, 21 and 8, and then the loop
        // ends through the break.
        for (int line = 0; line <= height; ) {
            if (line + chunkHeight >= height) {
                byte[] rawData = rasterize(bm, line, height - line, width, density);
                // Every band, the last included, goes out as the same 'M' request, each with the
                // full timeout.
                execute(new PrintTextRequest((byte) 'M', PrintContext.defaultContext(), rawData),
                        timeout, unit);
                line += height - line;
                break;
            } else {
                byte[] rawData = rasterize(bm, line, chunkHeight, width, density);
                execute(new PrintTextRequest((byte) 'M', PrintContext.defaultContext(), rawData),
                        timeout, unit);
                line += chunkHeight;
            }
        }
    }


    /**
     * 每行点阵所需的字节数
     */
    protected int bytesForWidth(int width) {
        // Rounds up to whole bytes: 384 gives 48 and 385 gives 49. The spare bits of the last byte
        // stay 0 because buildHeader zeroes the array.
        if (width % 8 == 0) {
            return width / 8;
        } else {
            return width / 8 + 1;
        }
    }

    /**
     * 将图片转为内码可识别的格式
     */
    protected byte[] rasterize(Bitmap bm, int start, int lineHeight, int width, int density) {
        // Bitmap rows start to start + lineHeight - 1 become rows 0 to lineHeight - 1 of this
        // band, which is why y - start is used when indexing.
        byte[] result = buildHeader(lineHeight, width, density);
        for (int y = start; y < start + lineHeight; y++) {
            for (int x = 0; x < width; x++) {
                int index = byteIndex(x, y - start, width);
                int bit = bitIndex(x);
                // A pixel prints as a dot unless its RGB is exactly white. After binarize, that
                // means each black pixel.
                if ((bm.getPixel(x, y) & whiteColor) != whiteColor) {
                    result[index] |= (1 << bit);
                    result[index] &= 0xff;
                }
            }
        }
        return result;
    }

    /**
     * 将图片二值化，所有白色像素都转成纯白色，其他像素根据灰度转成黑白(阀值为95)
     */
    public Bitmap binarize(Bitmap bm) {
        int width = bm.getWidth(), height = bm.getHeight();
        int result = 0, pixel = 0, a = 0, r = 0, g = 0, b = 0;
        Bitmap bitmap = null;

        // copy gives a new mutable ARGB_8888 bitmap, so setPixel works even when the input is
        // immutable or in another format.
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

        // 二值化 阀值为95
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                pixel = bitmap.getPixel(i, j);
                a = pixel & 0xff000000;
                r = (pixel & 0xff0000) >> 16;
                g = (pixel & 0xff00) >> 8;
                b = pixel & 0xff;
                // Weighted grey level: (100, 80, 60) gives 30 + 47.2 + 6.6 = 83.8, truncated to 83
                // and so black. Mid grey 128 stays 128 and so turns white.
                result = (int) (0.3 * r + 0.59 * g + 0.11 * b);
                if (result <= 95) {
                    result = 0;
                } else {
                    result = 255;
                }

                // Alpha is kept as it was, while all three colour channels become either 0 or 255.
                bitmap.setPixel(i, j, a | (result << 16) | (result << 8) | result);
            }
        }
        return bitmap;
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        // Same as print(PrintContext, byte[], ...) except that the request code is 0x4a instead of
        // 'Z'.
        PrintTextRequest.Response rsp = execute(
                new PrintTextRequest(
                        (byte) 0x4a, context, script),
                timeout, unit);
        return rsp.getResult();
    }

    /**
     * print(int, Bitmap, ...) reads the band size through this method, so a subclass override
     * changes it.
     */
    public int getBufferSize() {
        return bufferSize;
    }

}
