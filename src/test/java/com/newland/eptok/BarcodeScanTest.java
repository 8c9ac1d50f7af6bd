package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.newland.mtype.module.common.scanner.ScanEvent;
import com.newland.mtype.module.common.scanner.ScannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest extends AppTest {
	private final LinkedBlockingQueue<ScanEvent> events = new LinkedBlockingQueue<ScanEvent>();
	private final ScannerListener listener = new ScannerListener() {
		public void onEvent(ScanEvent event, Handler handler) {
			events.add(event);
		}

		public Handler getUIHandler() {
			return null;
		}
	};

	@Before
	public void openK21() throws Exception {
		open(2);
	}

	private ScanEvent next(int seconds) throws InterruptedException {
		ScanEvent event = events.poll(seconds, TimeUnit.SECONDS);
		assertNotNull("no scan event", event);
		return event;
	}

	@Test
	public void heldBarcodeReachesTheListener() throws Exception {
		pos.startScan(10, TimeUnit.SECONDS, listener);
		Thread.sleep(300);
		terminal.scanner.hold("6901234567892");
		ScanEvent event = next(5);
		assertTrue(event.isSuccess());
		assertEquals("6901234567892", event.getBarcode());
	}

	@Test
	public void stopEndsRunningScanWithCancel() throws Exception {
		pos.startScan(30, TimeUnit.SECONDS, listener);
		Thread.sleep(300);
		pos.stopScan();
		assertTrue(next(5).isUserCanceled());
		// the link is ready for the next scan
		terminal.scanner.hold("ABC-123");
		pos.startScan(10, TimeUnit.SECONDS, listener);
		assertEquals("ABC-123", next(5).getBarcode());
	}

	@Test
	public void nothingHeldTimesOut() throws Exception {
		long start = System.currentTimeMillis();
		pos.startScan(1, TimeUnit.SECONDS, listener);
		ScanEvent event = next(5);
		assertTrue(event.isFailed());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}
}
