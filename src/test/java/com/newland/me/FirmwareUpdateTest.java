package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
		file = write("firmware.bin", image);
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

	@Test
	public void zipInTheAssetsSendsItsFilesToStorageAndItsImageToTheFirmwareArea() throws Exception {
		byte[] boot = Arrays.copyOf(image, 2500);
		byte[] pack = zip("boot.in", boot, "app.NLP", image);
		device.updateAppforzip(assets("assets/fw/pack.zip", pack), "fw", calls.callback);
		assertEquals("onDownloadStart [21000]", calls.next());
		String last = calls.next();
		for (String more; !(more = calls.next(0)).equals("nothing");) {
			last = more;
		}
		assertEquals("onDownloadComplete []", last);
		assertArrayEquals(boot, terminal.storage.file("boot.in"));
		assertArrayEquals(image, terminal.storage.firmware());
	}

	@Test
	public void streamThatFailsMidwayIsNeitherEndedNorReportedComplete() throws Exception {
		try {
			device.updateApp(failing(8000));
			fail();
		} catch (DeviceInvokeException e) {
			assertNull(terminal.storage.firmware());
		}
		((AbstractMESeriesDevice) device).updateAppFromStream(failing(4000), calls.callback, 0, null);
		assertEquals("onDownloadStart [4000]", calls.next());
		String error = calls.next();
		assertTrue(error, error.startsWith("onDownloadError [failed to invode update!, java.io.IOException"));
		assertEquals("nothing", calls.next(1));
		((AbstractMESeriesDevice) device).updateAppFromStream(failing(4000), null, 0, null);
		assertNull(terminal.storage.firmware());
	}

	@Test
	public void failedAssetAndZipUpdatesReportTheirError() throws Exception {
		Context plain = assets("assets/fw/boot.in", image, "assets/fw/app.NLP", image);
		terminal.storage.rejectChunk(1);
		device.updateApp(plain, "fw", calls.callback);
		assertTrue(calls.next().startsWith("onDownloadStart ["));
		assertTrue(calls.next().startsWith("onDownloadError ["));
		terminal.storage.rejectChunk(0);
		device.updateAppforzip(plain, "fw", calls.callback); // no zip there
		assertTrue(calls.next().startsWith("onDownloadError ["));
		byte[] pack = zip("app.NLP", image);
		device.updateAppforzip(assets("assets/fw/pack.zip", Arrays.copyOf(pack, pack.length / 2)), "fw",
				calls.callback);
		assertTrue(calls.next().startsWith("onDownloadError ["));
		assertEquals("nothing", calls.next(1));
		assertNull(terminal.storage.firmware());
	}

	@Test
	public void zipImageGoesOnInTheTransferItsEmptyStartOpened() throws Exception {
		terminal.storage.rejectChunk(20); // the empty START, then the image's 19th and last chunk
		device.updateAppforzip(assets("assets/fw/pack.zip", zip("app.NLP", image)), "fw", calls.callback);
		String last = calls.next();
		for (String more; !(more = calls.next(0)).equals("nothing");) {
			last = more;
		}
		assertTrue(last, last.startsWith("onDownloadError ["));
	}

	/** The image's first n bytes, then a read error. */
	private InputStream failing(int n) {
		return new SequenceInputStream(new ByteArrayInputStream(image, 0, n), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("read failed");
			}
		});
	}

	/** A context whose assets are the given name, data pairs. */
	private static Context assets(Object... entries) throws Exception {
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets,
				write("assets" + System.nanoTime() + ".apk", zip(entries)).getPath());
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private static File write(String name, byte[] data) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** A zip of name, data pairs. */
	private static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write((byte[]) entries[i + 1]);
		}
		zip.close();
		return bytes.toByteArray();
	}
}
