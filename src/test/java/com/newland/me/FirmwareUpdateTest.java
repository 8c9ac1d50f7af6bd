package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.mtype.Device;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import standin.Terminal;
import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	private final Terminal terminal = Terminal.start();
	private final Calls<UpdateAppListener> calls = Calls.of(UpdateAppListener.class);
	// five K21 chunks of 4000 bytes, the last one short
	private final byte[] image = new byte[18500];
	private File file;
	private Device device;

	@Before
	public void open() throws Exception {
		new Random(21).nextBytes(image);
		file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());
	}

	@After
	public void close() {
		device.destroy();
		terminal.stop();
	}

	@Test
	public void imageReachesTheTerminalWholeWithProgressToItsEnd() throws Exception {
		device.updateApp(file, calls.callback);
		assertEquals("onDownloadStart [18500]", calls.next());
		assertEquals("onUpdateProgress [100, 18500]", calls.next());
		assertEquals("onDownloadComplete []", calls.next());
		assertArrayEquals(image, terminal.storage.firmware());
	}

	@Test
	public void chunkTheTerminalRejectsStopsTheUpdateWithAnError() throws Exception {
		terminal.storage.rejectChunk(2);
		device.updateApp(file, calls.callback);
		assertEquals("onDownloadStart [18500]", calls.next());
		String error = calls.next();
		assertTrue(error, error.startsWith("onDownloadError [固件更新指令异常！"));
		assertEquals("nothing", calls.next(1));
		assertNull(terminal.storage.firmware());
	}
}
