package com.newland.depend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.newland.depend.entity.DeviceInformation;
import com.newland.depend.enums.MediaTypeEnum;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;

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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import standin.Terminal;
import standin.TerminalKeys;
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
		connectByBluetooth();
		pos.disconnectDevice();
		assertEquals("onDeviceDisconnect []", calls.next());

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
		connectByBluetooth();
	}

	@Test
	public void deviceInformation() throws Exception {
		terminal.setBattery(64, 1, 4012);
		terminal.setParam(0x9F01, "POS-SN-4711");
		connectByBluetooth();
		pos.getDeviceInfo();
		assertTrue(calls.next().startsWith("onGetDeviceInfo"));
		DeviceInformation info = (DeviceInformation) lastArgument;
		assertEquals("POS-SN-4711", info.getSn());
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

	private static byte[] checkValue(byte[] key) throws Exception {
		return Arrays.copyOf(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, key, new byte[8], null), 4);
	}

	@Test
	public void keysLoadAndAWrongCheckValueIsRefused() throws Exception {
		connectByBluetooth();
		byte[] mainKey = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
		pos.loadMainKey(1, 16, mainKey, checkValue(mainKey));
		assertEquals("onLoadMainKeySucc []", calls.next());
		byte[] pinKey = ISOUtils.hex2byte("1C2D3E4F5A6B7C8D9EAFB0C1D2E3F405");
		pos.loadWorkingKey(WorkingKeyType.PININPUT, 1, TerminalKeys.crypt(Cipher.ENCRYPT_MODE, mainKey, pinKey, null),
				checkValue(pinKey), 0);
		assertEquals("onLoadWorkingKeySucc []", calls.next());
		assertArrayEquals(pinKey, terminal.keys.workingKey(WorkingKeyType.PININPUT, 1));

		byte[] ipek = ISOUtils.hex2byte("6AC292FAA1315B4D858AB3A3D7D5933A");
		pos.loadIpek(2, ipek, ISOUtils.hex2byte("FFFF9876543210E007FE"), checkValue(ipek), 0);
		assertEquals("onLoadIPEKSucc []", calls.next());
		pos.increaseKSN(3);
		assertEquals("onIncreaseKsnSucc []", calls.next());
		assertEquals("FFFF9876543210E00801", terminal.keys.ksn());

		pos.loadMainKey(1, 16, mainKey, new byte[] {1, 2, 3, 4});
		assertEquals("onReceiveErrorCode [-103, load main key failed: AnswerCode = 02]", calls.next());
	}

	@Test
	public void aidsAndCaKeysAddedListedAndClearedAndTerminalParamsSet() throws Exception {
		connectByBluetooth();
		pos.addAID(MediaTypeEnum.ALL, "9F0607A00000033301019F1B0400002710");
		assertEquals("onAddAIDSucc []", calls.next());
		pos.addCAPublicKey("9F0605A0000003339F220101DF0203C0FFEEDF040103");
		assertEquals("onAddCAPKSucc []", calls.next());
		pos.getAIDInfoList();
		assertTrue(calls.next().startsWith("onGetAIDListSucc"));
		List<?> aids = (List<?>) lastArgument;
		assertEquals(1, aids.size());
		assertEquals("00002710", ISOUtils.hexString(((AIDConfig) aids.get(0)).getExternal(0x9F1B)));
		assertEquals("C0FFEE", ISOUtils.hexString(terminal.emv.caKey("A000000333", 1).getValue(0xDF02)));
		pos.clearAIDs();
		assertEquals("onClearAIDsSucc []", calls.next());
		pos.clearCAPKs();
		assertEquals("onClearCAPKSucc []", calls.next());
		assertNull(terminal.emv.aid("A0000003330101"));
		assertNull(terminal.emv.caKey("A000000333", 1));
		pos.setTerminalParams(new TerminalConfig(ISOUtils.hex2byte("9F4E0653484F502030")));
		assertEquals("onSetTerminalParamsSucc []", calls.next());
		assertEquals("SHOP 0", terminal.emv.params().getString(0x9F4E));
	}

	@Test
	public void messageShownForATimeThenScreenCleared() throws Exception {
		connectByBluetooth();
		pos.showMessageWithinTime("请稍候", 1);
		assertEquals("onShowMessageSucc []", calls.next());
		assertEquals("请稍候", terminal.panel.screen());
		Thread.sleep(1100);
		assertEquals("", terminal.panel.screen());
		pos.showMessageWithinTime("交易成功", 0);
		assertEquals("onShowMessageSucc []", calls.next());
		assertEquals("交易成功", terminal.panel.screen());
		pos.clearScreen();
		assertEquals("onClearScreenSucc []", calls.next());
		assertEquals("", terminal.panel.screen());
	}

	@Test
	public void buzzerAndLights() throws Exception {
		connectByBluetooth();
		pos.callBuzzer(2, 0, 0, 0);
		assertEquals("onCallBuzzerSucc []", calls.next());
		assertEquals(Collections.singletonList("2 s 5000 Hz"), terminal.panel.beeps());
		pos.operateLight("12", 0, 0xFF, 2);
		assertEquals("onOperateLightSucc []", calls.next());
		assertEquals("off flashing flashing", terminal.panel.light(0) + " " + terminal.panel.light(1) + " "
				+ terminal.panel.light(2));
	}

	@Test
	public void languageTypeReachesTheTerminal() throws Exception {
		pos.setLanguageTpye("en_GB");
		assertEquals("onReceiveErrorCode [-100, device is not connected]", calls.next());
		connectByBluetooth();
		pos.setLanguageTpye("en_GB");
		assertEquals("onSetLanguageTypeSucc []", calls.next());
		pos.getParam(0x9F04);
		assertEquals("onGetParamSucc [" + Arrays.toString("en_GB".getBytes()) + "]", calls.next());
	}
}
