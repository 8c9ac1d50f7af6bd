package com.newland.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.common.ByteUtils;
import com.newland.common.ResourceUtil;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import standin.Terminal;
import standin.TerminalKeys;

/** The K21 PIN entry through its PIN pad screen, as K21DeviceControllerImpl.startPininput starts it. */
@RunWith(RobolectricTestRunner.class)
public class N900KeyBoardNumberActivityTest {
	private static final byte[] MAIN_KEY = ISOUtils.hex2byte("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] PIN_KEY = ISOUtils.hex2byte("1C2D3E4F5A6B7C8D9EAFB0C1D2E3F405");
	private static final String PAN = "6222021234567890123";
	private final Application app = RuntimeEnvironment.getApplication();
	private final Terminal terminal = Terminal.start();
	private final K21DeviceControllerImpl controller = K21DeviceControllerImpl.getInstance();
	private final ExecutorService caller = Executors.newSingleThreadExecutor();

	@Before
	public void signUp() throws Exception {
		terminal.keys.setMainKey(2, MAIN_KEY);
		controller.init(app, "com.newland.me.K21Driver", new NSConnV100ConnParams(), null);
		controller.connect();
		controller.updateWorkingKey(2, WorkingKeyType.PININPUT,
				TerminalKeys.crypt(Cipher.ENCRYPT_MODE, MAIN_KEY, PIN_KEY, null), null);
	}

	@After
	public void tearDown() {
		caller.shutdownNow();
		controller.destroy();
		terminal.stop();
	}

	/** The PIN entry waits on its own thread; the screen it starts is built from its intent. */
	private Future<PinInputEvent> startPinEntry() {
		return caller.submit(new Callable<PinInputEvent>() {
			public PinInputEvent call() {
				return controller.startPininput(PAN, 6, "请输入密码");
			}
		});
	}

	private N900KeyBoardNumberActivity pinPad() throws InterruptedException {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			Thread.sleep(20);
		}
		return Robolectric.buildActivity(N900KeyBoardNumberActivity.class, intent).create().get();
	}

	@Test
	public void screenShowsTheTerminalsDigitsCountsPressesAndHandsBackThePin() throws Exception {
		Future<PinInputEvent> entry = startPinEntry();
		N900KeyBoardNumberActivity screen = pinPad();
		String layout = terminal.keys.keyboardLayout();
		for (int key = 0; key < 10; key++) {
			ImageView view = screen.findViewById(ResourceUtil.getId(screen, "iv_" + (key + 1) % 10));
			int drawable = ResourceUtil.getDrawableId(screen, "keyboard_" + layout.charAt(key));
			assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
		}

		terminal.keys.type("2580");
		terminal.keys.enter();
		PinInputEvent event = entry.get(10, TimeUnit.SECONDS);
		TextView password = screen.findViewById(ResourceUtil.getId(screen, "txt_password"));
		// the last press reaches the screen's handler from the link's thread
		for (int wait = 0; wait < 50 && password.getText().length() < 12; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(" *  *  *  * ", password.getText().toString());
		byte[] block = ByteUtils.process(ByteUtils.getPinBlock("2580"), ByteUtils.getPanInfo(PAN));
		assertArrayEquals(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, PIN_KEY, block, null), event.getEncrypPin());
		assertEquals(4, event.getInputLen());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelOnTheKeypadReachesTheWaitingCaller() throws Exception {
		Future<PinInputEvent> entry = startPinEntry();
		pinPad();
		terminal.keys.pressCancel();
		assertTrue(entry.get(10, TimeUnit.SECONDS).isUserCanceled());
	}

	@Test
	public void resultHandedBackBeforeTheCallerWaitsIsNotLost() throws Exception {
		final PinManger result = new PinManger(null, null, AccountInputType.PAN, PAN, 6);
		result.setEvent(new PinInputEvent());
		result.notifyResult();
		caller.submit(new Runnable() {
			public void run() {
				result.waitResult();
			}
		}).get(2, TimeUnit.SECONDS);
	}

	@Test
	public void noPinWithinTheScreensMinuteTimesOut() throws Exception {
		Future<PinInputEvent> entry = startPinEntry();
		pinPad();
		PinInputEvent event = entry.get(70, TimeUnit.SECONDS);
		assertTrue(event.getException() instanceof ProcessTimeoutException);
	}
}
