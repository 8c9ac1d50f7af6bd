package com.newland.eptok;

import static org.junit.Assert.assertEquals;

import com.newland.impl.DeviceControllerImpl;
import com.newland.impl.K21DeviceControllerImpl;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import standin.Terminal;
import testing.Calls;

/** An app's IRequestPosFunction, its callbacks recorded, and the stand-in terminal switched on for each test. */
public abstract class AppTest {
	protected final Calls<ICallBackPosInteface> calls = Calls.of(ICallBackPosInteface.class);
	protected final IRequestPosFunction pos = new IRequestPosFunction(RuntimeEnvironment.getApplication());
	protected final Terminal terminal = Terminal.start();

	/** Opens the terminal as an app does: mode 0 audio jack, 1 Bluetooth (the stand-in's address), 2 K21. */
	protected void open(int mode) throws InterruptedException {
		terminal.setParam(0x9F01, "N9000000012345678");
		terminal.setParam(0x9F02, "T0000042");
		pos.setCallBack(calls.callback);
		pos.requestOpenDevice(mode, Terminal.BLUETOOTH_ADDRESS, 30);
		assertEquals("onReceiveOpenDevice [true]", calls.next(30));
	}

	@After
	public void closeAndSwitchOff() {
		DeviceControllerImpl.getInstance().destroy();
		K21DeviceControllerImpl.getInstance().destroy();
		terminal.stop();
	}
}
