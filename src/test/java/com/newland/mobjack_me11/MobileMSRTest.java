package com.newland.mobjack_me11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lormeza.driver.LormeZaController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Me11Reader;

@RunWith(RobolectricTestRunner.class)
public class MobileMSRTest {
	private static final byte[] KSN = {1, 2, 3, 4, 5, 6, 7, 8};
	private final Application app = RuntimeEnvironment.getApplication();
	private final Events events = new Events();
	private Me11Reader device;
	private MobileMSR reader;

	@After
	public void tearDown() {
		if (reader != null) {
			reader.deleteLormeZa();
		}
		if (device != null) {
			device.unplug();
		}
	}

	private void startWithReader() throws InterruptedException {
		device = Me11Reader.plugIn(app, KSN, 5);
		reader = MobileMSR.newInstance(app, events);
		reader.startLormeZa();
		events.await("waiting", 1);
		events.await("ready", 5);
	}

	@Test
	public void pluggedReaderBecomesReady() throws Exception {
		startWithReader();
		assertEquals(LormeZaController.LormeZaControllerState.STATE_RECORDING, reader.getLormeZaState());
	}

	@Test
	public void headsetThatNeverAnswersIsNoDevice() throws Exception {
		device = Me11Reader.plugHeadset(app);
		reader = MobileMSR.newInstance(app, events);
		assertTrue(reader.isDevicePresent());
		reader.startLormeZa();
		events.await("noDevice", 12);
		assertEquals(LormeZaController.LormeZaControllerState.STATE_IDLE, reader.getLormeZaState());
	}

	@Test
	public void commandIsAnsweredWithTheSwipedCard() throws Exception {
		startWithReader();
		device.swipe(";4111111111111111=2512?");
		assertTrue(reader.sendCommand(new byte[] {0x20, 0x01}));
		events.await("data", 8);
		assertArrayEquals(";4111111111111111=2512?".getBytes(), events.data);
		assertArrayEquals(new byte[] {0x20, 0x01}, device.commands().get(0));
	}

	@Test
	public void unacknowledgedCommandIsResentThenTimesOut() throws Exception {
		startWithReader();
		device.setHearing(false);
		assertTrue(reader.sendCommand(new byte[] {0x20, 0x02}));
		assertFalse(reader.sendCommand(new byte[] {0x20, 0x03}));
		events.await("timeout", 10);
		assertEquals(2, events.timeoutCount);
	}

	@Test
	public void deletedReaderEndsAndANewOneStarts() throws Exception {
		startWithReader();
		reader.stopLormeZa();
		assertEquals(LormeZaController.LormeZaControllerState.STATE_IDLE, reader.getLormeZaState());
		assertFalse(reader.sendCommand(new byte[] {0x20, 0x01}));
		MobileMSR first = reader;
		reader.deleteLormeZa();
		reader = MobileMSR.newInstance(app, events);
		assertNotSame(first, reader);
		reader.startLormeZa();
		events.await("ready", 5);
	}

	@Test
	public void deletedControllerReadsIdle() {
		reader = new LormeZaController(app, events);
		reader.deleteLormeZa();
		assertEquals(LormeZaController.LormeZaControllerState.STATE_IDLE, reader.getLormeZaState());
	}

	private static final class Events implements LormeZaController.LormeZaStateChangedListener {
		private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		volatile byte[] data;
		volatile int timeoutCount;

		void await(String name, int seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000L;
			String got;
			do {
				got = queue.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			} while (got != null && !got.equals(name));
			assertEquals(name, got);
		}

		public void onInterrupted() { queue.add("interrupted"); }
		public void onNoDeviceDetected() { queue.add("noDevice"); }
		public void onDeviceReady() { queue.add("ready"); }
		public void onWaitingForDevice() { queue.add("waiting"); }
		public void onDevicePlugged() { queue.add("plugged"); }
		public void onDeviceUnplugged() { queue.add("unplugged"); }
		public void onError(int errorCode, String message) { queue.add("error " + errorCode); }
		public void onTimeout(int timeout) { timeoutCount = timeout; queue.add("timeout"); }
		public void onDecodeError(LormeZaController.DecodeResult result) { queue.add("decodeError"); }
		public void onReceivedData(byte[] received, int length) { data = received; queue.add("data"); }
	}
}
