package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.impl.DeviceControllerImpl;
import com.newland.impl.K21DeviceControllerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import standin.Terminal;
import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class CardReadingTest {
	private static final String TRACK2 = "6222021234567890123=25121011234567890";
	private final Calls<ICallBackPosInteface> calls = Calls.of(ICallBackPosInteface.class);
	private final IRequestPosFunction pos = new IRequestPosFunction(RuntimeEnvironment.getApplication());
	private final Terminal terminal = Terminal.start();

	/** Opens the terminal as an app does: mode 2 K21, or mode 1 Bluetooth. */
	private void open(int mode) throws InterruptedException {
		terminal.setParam(0x9F01, "N9000000012345678");
		terminal.setParam(0x9F02, "T0000042");
		pos.setCallBack(calls.callback);
		pos.requestOpenDevice(mode, Terminal.BLUETOOTH_ADDRESS, 30);
		assertEquals("onReceiveOpenDevice [true]", calls.next());
	}

	@After
	public void tearDown() {
		DeviceControllerImpl.getInstance().destroy();
		K21DeviceControllerImpl.getInstance().destroy();
		terminal.stop();
	}

	@Test
	public void insertedIcCardIsReported() throws Exception {
		open(2);
		terminal.cards.insert();
		pos.requestCardSwiper(1, new byte[8], "0", 5);
		assertEquals("onReceiveCardInfo [ICCard, , , , , , , , , , ]", calls.next());
	}

	@Test
	public void plainCardNumberIsTrack2UpToTheSeparator() throws Exception {
		open(2);
		pos.requestGetCardCode(0, 5);
		Thread.sleep(300);
		terminal.cards.swipe("", TRACK2, "");
		assertEquals("onReceiveCardCode [6222021234567890123]", calls.next());
	}

	@Test
	public void cancellingAWaitingReadEndsIt() throws Exception {
		open(2);
		pos.requestCardSwiper(1, new byte[8], "0", 30);
		Thread.sleep(300);
		pos.cancelCheckCard();
		assertEquals(new HashSet<String>(Arrays.asList("onReceiveCancelResult [true]", "onReceiveError [0E, 4, 刷卡取消]")),
				new HashSet<String>(Arrays.asList(calls.next(), calls.next())));
	}

	@Test
	public void readWithNoCardTimesOut() throws Exception {
		open(2);
		long start = System.currentTimeMillis();
		pos.requestCardSwiper(1, new byte[8], "0", 1);
		assertEquals("onReceiveError [0E, 4, 刷卡异常]", calls.next());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}
}
