package com.newland.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.newland.depend.entity.DeviceInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Terminal;
import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class PosManagerTest {
	private final Calls<PosManagerDelegate> calls = Calls.of(PosManagerDelegate.class);
	/** The last argument an app's delegate got, for the entities its string does not show. */
	private Object lastArgument;
	private final PosManager pos = new PosManagerImpl().sharedInstance(RuntimeEnvironment.getApplication(),
			(PosManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {PosManagerDelegate.class}, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
							lastArgument = args == null ? null : args[0];
							return method.invoke(calls.callback, args);
						}
					}));
	private final Terminal terminal = Terminal.start();

	@After
	public void tearDown() {
		pos.disconnectDevice();
		terminal.stop();
	}

	private void connectByBluetooth() throws InterruptedException {
		pos.connectDeviceByBluetooth(10, Terminal.BLUETOOTH_ADDRESS);
		assertEquals("onConnectSucc []", calls.next());
	}

	@Test
	public void discoveryFindsTheTerminal() throws Exception {
		pos.scanBlueDevice(1);
		assertTrue(calls.next().startsWith("onScannerResult"));
		assertTrue(calls.next().startsWith("discoverComplete"));
		BluetoothDevice found = (BluetoothDevice) ((List<?>) lastArgument).get(0);
		assertEquals(Terminal.BLUETOOTH_ADDRESS + " ME31", found.getAddress() + " " + found.getName());
	}

	@Test
	public void connectsByBluetoothAndByUsbThenDisconnects() throws Exception {
		connectByBluetooth();
		assertTrue(pos.isConnected());
		pos.disconnectDevice();
		assertEquals("onDeviceDisconnect []", calls.next());
		assertFalse(pos.isConnected());

		terminal.usb.plugIn();
		pos.connectDeviceByUSB();
		assertEquals("onConnectSucc []", calls.next());
		pos.getParam(0x9F02);
		assertEquals("onGetParamSucc [null]", calls.next());
		pos.disconnectDevice();
		assertEquals("onDeviceDisconnect []", calls.next());
	}

	@Test
	public void anAddressNobodyAnswersTimesOut() throws Exception {
		pos.connectDeviceByBluetooth(2, "00:11:22:33:44:55");
		assertEquals("onConnectTimeOut []", calls.next());
		assertFalse(pos.isConnected());
		pos.getDeviceInfo();
		assertEquals("onReceiveErrorCode [-100, device is not connected]", calls.next());
	}

	@Test
	public void deviceInformation() throws Exception {
		terminal.setBattery(64, 1, 4012);
		connectByBluetooth();
		pos.getDeviceInfo();
		assertTrue(calls.next().startsWith("onGetDeviceInfo"));
		DeviceInformation info = (DeviceInformation) lastArgument;
		assertEquals("10", info.getAppVer());
		assertEquals(64, info.getBattery());
		assertTrue(info.isSupportLCD());
		assertFalse(info.isSupportPrint());
	}

	@Test
	public void dateTimeAndParameterSetThenRead() throws Exception {
		connectByBluetooth();
		Date date = new Date(1767225600000L);
		pos.setDeviceDateTime(date);
		assertEquals("onSetDateTimeSucc []", calls.next());
		pos.getDeviceDateTime();
		String read = calls.next();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		long drift = format.parse(read.substring(read.indexOf('[') + 1, read.indexOf(']'))).getTime() - date.getTime();
		assertTrue(read, drift >= 0 && drift < 3000);

		pos.setParam(0x9F02, "T0000099".getBytes());
		assertEquals("onSetParamSucc []", calls.next());
		pos.getParam(0x9F02);
		assertEquals("onGetParamSucc [" + Arrays.toString("T0000099".getBytes()) + "]", calls.next());
	}

	@Test
	public void languageType() throws Exception {
		pos.setLanguageTpye("en");
		assertEquals("onSetLanguageTypeSucc []", calls.next());
	}
}
