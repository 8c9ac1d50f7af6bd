package com.newland.eptok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.impl.DeviceControllerImpl;
import com.newland.impl.K21DeviceControllerImpl;
import com.newland.me.K21Driver;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.Device;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import standin.Terminal;
import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class IRequestPosFunctionTest {
	private final Calls<ICallBackPosInteface> calls = Calls.of(ICallBackPosInteface.class);
	private final IRequestPosFunction pos = new IRequestPosFunction(RuntimeEnvironment.getApplication());
	private Terminal terminal;
	private Device device;

	private void listen() {
		pos.setCallBack(calls.callback);
	}

	private String next() throws InterruptedException {
		return calls.next();
	}

	private Terminal startTerminal() {
		terminal = Terminal.start();
		terminal.setParam(0x9F01, "N9000000012345678");
		terminal.setParam(0x9F02, "T0000042");
		return terminal;
	}

	@After
	public void tearDown() {
		if (device != null) {
			device.destroy();
		}
		DeviceControllerImpl.getInstance().destroy();
		K21DeviceControllerImpl.getInstance().destroy();
		if (terminal != null) {
			terminal.stop();
		}
	}

	@Test
	public void k21TerminalOpensReportsItsInfoAndCloses() throws Exception {
		startTerminal();
		listen();
		pos.requestOpenDevice(2, "", 30);
		assertEquals("onReceiveOpenDevice [true]", next());
		pos.requestOpenDevice(2, "", 30);
		assertEquals("onReceiveCloseDevice [true]", next());
		assertEquals("onReceiveOpenDevice [true]", next());
		pos.requestDeviceInfo(0, 30);
		assertEquals("onReceiveDeviceInfo [N9000000012345678, T0000042]", next());
		pos.requestCloseDevice();
		assertEquals("onReceiveCloseDevice [true]", next());
	}

	@Test
	public void bluetoothTerminalOpensByItsAddress() throws Exception {
		startTerminal();
		listen();
		pos.requestOpenDevice(1, Terminal.BLUETOOTH_ADDRESS, 30);
		assertEquals("onReceiveOpenDevice [true]", next());
		pos.requestDeviceInfo(0, 30);
		assertEquals("onReceiveDeviceInfo [N9000000012345678, T0000042]", next());
	}

	@Test
	public void modeThreeIsRefused() throws Exception {
		listen();
		pos.requestOpenDevice(3, "", 30);
		assertEquals("onReceiveOpenDevice [false]", next());
		assertTrue(next().startsWith("onReceiveError [F6, 4,"));
	}

	@Test
	public void noTerminalAnsweringReportsDisconnected() throws Exception {
		listen();
		pos.requestOpenDevice(2, "", 30);
		assertEquals("onReceiveOpenDevice [false]", next());
		assertTrue(next().startsWith("onReceiveError [05, 4,"));
	}

	@Test
	public void deviceDateParamsBatteryEchoPowerAndReset() throws Exception {
		startTerminal().setBattery(64, 1, 4012);
		device = new K21Driver().connect(RuntimeEnvironment.getApplication(), new NSConnV100ConnParams());

		Date date = new Date(1767225600000L); // 2026-01-01 00:00:00 UTC
		device.setDeviceDate(date);
		long drift = device.getDeviceDate().getTime() - date.getTime();
		assertTrue("drift " + drift, drift >= 0 && drift < 3000);

		TLVPackage params = new TLVPackage();
		params.append(0x9F02, "T0000099".getBytes());
		device.setDeviceParams(params);
		assertEquals("T0000099", device.getDeviceParams(0x9F02).getString(0x9F02));

		BatteryInfoResult battery = device.getBatteryInfo();
		assertEquals(1, battery.getChargeState());
		assertEquals(64, battery.getLevel());
		assertEquals(4012, battery.getVoltage());

		assertTrue(device.echo(new byte[] {1, 2, 3, 4}));

		device.sleep();
		assertEquals("sleep", terminal.powerState());
		device.reboot();
		assertEquals("reboot", terminal.powerState());
		device.setDeviceEnergySavingTime(60, 120, 600);
		device.reset();
		long end = System.currentTimeMillis() + 5000;
		while (!terminal.frames().contains(0x1D08) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertTrue(terminal.frames().containsAll(Arrays.asList(0x1D26, 0x1D08)));
	}
}
