package com.newland.me;

import com.newland.me.command.device.PowerCommand;
import com.newland.me.module.buzzer.BuzzerModuleImpl;
import com.newland.me.module.cardreader.CardReaderModuleImpl;
import com.newland.me.module.iccard.IccCardModuleImpl;
import com.newland.me.module.keyboard.KeyboardModuleImpl;
import com.newland.me.module.emv.EmvModule;
import com.newland.me.module.emv.QpbocModule;
import com.newland.me.module.lcd.LcdModuleImpl;
import com.newland.me.module.light.IndicatorLightModuleImpl;
import com.newland.me.module.rfcard.RfCardModuleImpl;
import com.newland.me.module.security.SecurityModuleImpl;
import com.newland.me.module.storage.StorageModuleImpl;
import com.newland.me.module.swiper.SwiperModuleImpl;
import com.newland.me.module.pin.PinInputModule;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.connection.DeviceConnection;

/**
 * ME30 terminal: registers its standard modules and reboots by power command.
 */
public class ME30Device extends AbstractMESeriesDevice {

	public ME30Device(DeviceConnection connection) {
		super(connection);
	}

	@Override
	protected void registerModules() {
		modules.put(ModuleType.COMMON_LCD, new LcdModuleImpl(this));
		modules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModuleImpl(this));
		modules.put(ModuleType.COMMON_CARDREADER,
				new CardReaderModuleImpl(this));
		modules.put(ModuleType.COMMON_PININPUT, new PinInputModule(this));
		modules.put(ModuleType.COMMON_SWIPER, new SwiperModuleImpl(this));
		modules.put(ModuleType.COMMON_INDICATOR_LIGHT,
				new IndicatorLightModuleImpl(this));
		modules.put(ModuleType.COMMON_ICCARD, new IccCardModuleImpl(this));
		// Needed by getDeviceInfo and setCSN, which throw when the security module is absent.
		modules.put(ModuleType.COMMON_SECURITY, new SecurityModuleImpl(this));
		modules.put(ModuleType.COMMON_EMV, new EmvModule(this));
		modules.put(ModuleType.COMMON_RFCARD, new RfCardModuleImpl(this));
		modules.put(ModuleType.COMMON_QPBOC, new QpbocModule(this));
		modules.put(ModuleType.COMMON_BUZZER, new BuzzerModuleImpl(this));
		// updateApp and writeStreamToStorage cast this entry to Storage when writing firmware
		// files.
		modules.put(ModuleType.COMMON_STORAGE, new StorageModuleImpl(this));
	}

	@Override
	public void reboot() {
		execute(PowerCommand.reboot());
	}
}
