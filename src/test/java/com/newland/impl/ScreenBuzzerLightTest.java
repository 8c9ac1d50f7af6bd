package com.newland.impl;

import static org.junit.Assert.assertEquals;

import com.newland.me.module.buzzer.BuzzerModule;
import com.newland.me.module.indicator.IndicatorLightModule;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Terminal;

@RunWith(RobolectricTestRunner.class)
public class ScreenBuzzerLightTest {
	private final Terminal terminal = Terminal.start();
	private final DeviceControllerImpl controller = DeviceControllerImpl.getInstance();

	@Before
	public void openMe3x() throws Exception {
		controller.init(RuntimeEnvironment.getApplication(), "com.newland.me.ME3xDriver",
				new BlueToothV100ConnParams(Terminal.BLUETOOTH_ADDRESS), null);
		controller.connect();
	}

	@After
	public void tearDown() {
		controller.destroy();
		terminal.stop();
	}

	@Test
	public void messageIsShownForItsTimeAndTheScreenCleared() throws Exception {
		controller.showMessageWithinTime("请稍候", 1);
		assertEquals("请稍候", terminal.panel.screen());
		Thread.sleep(1100);
		assertEquals("", terminal.panel.screen());
		controller.showMessage("交易成功");
		assertEquals("交易成功", terminal.panel.screen());
		controller.clearScreen();
		assertEquals("", terminal.panel.screen());
	}

	@Test
	public void buzzerAndLightOperationsReachTheTerminal() {
		Device device = controller.deviceManager.getDevice();
		((BuzzerModule) device.getStandardModule(ModuleType.COMMON_BUZZER)).callBuzzer(2, 0, 0, 0);
		assertEquals(Collections.singletonList("2 s 5000 Hz"), terminal.panel.beeps());
		((IndicatorLightModule) device.getStandardModule(ModuleType.COMMON_INDICATOR_LIGHT)).operateLight(1, 0, 0xFF, 1);
		assertEquals("on", terminal.panel.light(1));
	}
}
