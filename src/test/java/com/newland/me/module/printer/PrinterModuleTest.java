package com.newland.me.module.printer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.newland.me.K21Driver;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.Terminal;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
	private Terminal terminal;
	private Device device;
	private Printer printer;

	@Before
	public void connectK21() throws Exception {
		terminal = Terminal.start();
		device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());
		printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);
	}

	@After
	public void tearDown() {
		device.destroy();
		terminal.stop();
	}

	@Test
	public void bitmapReachesTheRollInChunksThatAddUpToItsRaster() {
		Bitmap bitmap = Bitmap.createBitmap(384, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 384; x++) {
				bitmap.setPixel(x, y, (x / 3 + y) % 5 == 0 ? Color.BLACK : Color.WHITE);
			}
		}
		printer.print(0, bitmap, 30, TimeUnit.SECONDS);

		// 48 bytes a row: 81 rows fit in a chunk, so 81 + 81 + 38
		assertEquals(3, Collections.frequency(terminal.frames(), 0x1F09));
		assertEquals(200, terminal.printer.rasterHeight());
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 384; x++) {
				assertEquals(x + "," + y, (x / 3 + y) % 5 == 0, terminal.printer.dot(x, y));
			}
		}
	}

	@Test
	public void narrowBitmapIsCentredOnTheLine() {
		Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		printer.print(bitmap, 30, TimeUnit.SECONDS);

		assertEquals(2, terminal.printer.rasterHeight());
		for (int x = 0; x < 384; x++) {
			assertEquals("x " + x, x >= 188 && x < 196, terminal.printer.dot(x, 1));
		}
	}
}
