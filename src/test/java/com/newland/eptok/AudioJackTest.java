package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.impl.DeviceControllerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Terminal;
import testing.Calls;

/** Mode 0: the ME3x terminal on the audio jack, through the ME11 audio modem. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackTest {
	private final Calls<ICallBackPosInteface> calls = Calls.of(ICallBackPosInteface.class);
	private final IRequestPosFunction pos = new IRequestPosFunction(RuntimeEnvironment.getApplication());
	private Terminal terminal;

	@After
	public void tearDown() {
		DeviceControllerImpl.getInstance().destroy();
		if (terminal != null) {
			terminal.stop();
		}
	}

	@Test
	public void terminalOnTheJackOpensReportsItsInfoAndCloses() throws Exception {
		terminal = Terminal.start();
		terminal.setParam(0x9F01, "N9000000012345678");
		terminal.setParam(0x9F02, "T0000042");
		terminal.audio.plugIn(RuntimeEnvironment.getApplication());
		pos.setCallBack(calls.callback);
		pos.requestOpenDevice(0, "", 30);
		assertEquals("onReceiveOpenDevice [true]", calls.next(30));
		pos.requestDeviceInfo(0, 30);
		assertEquals("onReceiveDeviceInfo [N9000000012345678, T0000042]", calls.next(20));
		pos.requestCloseDevice();
		assertEquals("onReceiveCloseDevice [true]", calls.next());
	}

	@Test
	public void nothingOnTheJackReportsDisconnected() throws Exception {
		pos.setCallBack(calls.callback);
		pos.requestOpenDevice(0, "", 30);
		assertEquals("onReceiveOpenDevice [false]", calls.next());
		assertTrue(calls.next().startsWith("onReceiveError [05, 4,"));
	}
}
