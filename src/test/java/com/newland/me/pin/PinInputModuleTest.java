package com.newland.me.pin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;

import com.newland.common.ByteUtils;
import com.newland.me.ME3xDriver;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import standin.Terminal;
import standin.TerminalKeys;

@RunWith(RobolectricTestRunner.class)
public class PinInputModuleTest {
	private static final byte[] MAIN_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] PIN_KEY = ISOUtils.hex2byte("1C2D3E4F5A6B7C8D9EAFB0C1D2E3F405");
	private static final String PAN = "6222021234567890123";
	private final Terminal terminal = Terminal.start();
	private Device device;

	@After
	public void tearDown() {
		if (device != null) {
			device.destroy();
		}
		terminal.stop();
	}

	/** Connects and loads PIN_KEY as working key 1 of this type under main key 3. */
	private PinInput withWorkingKey(WorkingKeyType type) throws Exception {
		device = new ME3xDriver().connect(RuntimeEnvironment.getApplication(),
				new BlueToothV100ConnParams(Terminal.BLUETOOTH_ADDRESS));
		PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		pinInput.loadMainKey(KekUsingType.PLAIN, 3, MAIN_KEY, null, 0);
		byte[] checkValue = TerminalKeys.crypt(Cipher.ENCRYPT_MODE, PIN_KEY, new byte[8], null);
		pinInput.loadWorkingKey(type, 3, 1,
				TerminalKeys.crypt(Cipher.ENCRYPT_MODE, MAIN_KEY, PIN_KEY, null), checkValue);
		return pinInput;
	}

	@Test
	public void decryptGivesBackWhatEncryptGave() throws Exception {
		PinInput pinInput = withWorkingKey(WorkingKeyType.DATAENCRYPT);
		byte[] plain = "6222021234567890 PAN 001".getBytes();
		byte[] iv = ISOUtils.hex2byte("0102030405060708");
		byte[] cipher = pinInput.encrypt(new WorkingKey(1), EncryptType.CBC, plain, iv);
		assertArrayEquals(plain, pinInput.decrypt(new WorkingKey(1), EncryptType.CBC, cipher, iv));
	}

	@Test
	public void keyboardEntryNotifiesEachKeyAndGivesTheBlockUnderTheLoadedPinKey() throws Exception {
		PinInput pinInput = withWorkingKey(WorkingKeyType.PININPUT);

		final LinkedBlockingQueue<PinInputEvent> events = new LinkedBlockingQueue<PinInputEvent>();
		pinInput.startStandardPinInput(new WorkingKey(1), KeyManageType.MKSK, AccountInputType.PAN, PAN, 6,
				new byte[] {4, 5, 6}, false, "PIN", 30, TimeUnit.SECONDS, new DeviceEventListener<PinInputEvent>() {
					public void onEvent(PinInputEvent event, Handler handler) {
						events.add(event);
					}

					public Handler getUIHandler() {
						return null;
					}
				});
		terminal.keys.type("1234");
		terminal.keys.enter();

		List<PinInputEvent.NotifyStep> presses = new ArrayList<PinInputEvent.NotifyStep>();
		PinInputEvent event;
		while ((event = events.poll(10, TimeUnit.SECONDS)).isProcessing()) {
			presses.add(event.getNotifyStep());
		}
		assertEquals("[ENTER, ENTER, ENTER, ENTER]", presses.toString());
		assertEquals(4, event.getInputLen());
		byte[] block = ByteUtils.process(ByteUtils.getPinBlock("1234"), ByteUtils.getPanInfo(PAN));
		assertArrayEquals(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, PIN_KEY, block, null), event.getEncrypPin());
	}
}
