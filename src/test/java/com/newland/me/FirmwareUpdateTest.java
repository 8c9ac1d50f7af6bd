package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.newland.mtype.Device;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets,
				write("assets.apk", zip("assets/fw/pack.zip", pack)).getPath());
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		device.updateAppforzip(context, "fw", calls.callback);
		assertEquals("onDownloadStart [21000]", calls.next());
		String last = calls.next();
		for (String more; !(more = calls.next(0)).equals("nothing");) {
			last = more;
		}
		assertEquals("onDownloadComplete []", last);
		assertArrayEquals(boot, terminal.storage.file("boot.in"));
		assertArrayEquals(image, terminal.storage.firmware());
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
