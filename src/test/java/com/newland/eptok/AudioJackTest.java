package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mode 0: the ME3x terminal on the audio jack, through the ME11 audio modem. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackTest extends AppTest {

	@Test
	public void terminalOnTheJackOpensReportsItsInfoAndCloses() throws Exception {
		terminal.audio.plugIn(RuntimeEnvironment.getApplication());
		open(0);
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
