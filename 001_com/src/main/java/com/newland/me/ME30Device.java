/*
 * Sets up the ME30 variant. It registers V2 and "2" modules plus separate IC card, RF card and
 * storage modules, keeps the default 1024-byte chunk size, and overrides reboot to use the
 * device-package PowerCommand instead of the common one.
 */
package com.newland.me;

import com.newland.me.command.device.PowerCommand;
import com.newland.me.module.buzzer.BuzzerModule;
import com.newland.me.module.cardreader.CardReaderModule2;
import com.newland.me.emv.EmvModuleV2;
import com.newland.me.module.emv.QpbocModuleV2;
import com.newland.me.module.iccard.IccCardModuleImpl;
import com.newland.me.module.iccard.IccCardReaderModule;
import com.newland.me.module.keyboard.KeyboardModule;
import com.newland.me.module.lcd.LcdModule;
import com.newland.me.module.indicator.IndicatorLightModule;
import com.newland.me.module.rfcard.RfCardModuleImpl;
import com.newland.me.module.storage.StorageModuleImpl;
import com.newland.me.module.swiper.SwiperModule2;
import com.newland.me.pin.PinInputModule2;
import com.newland.me.rfcard.RFCardModuleImpl;
import com.newland.me.security.SecurityModuleImpl;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.channel.DeviceChannel;

/**
 * An ME device variant with an LCD and no printer. Its modules use the V2 and 2
 * implementations; it reboots by power command.
 */
public class ME30Device extends AbstractMESeriesDevice{

	public ME30Device(DeviceChannel c) {
		super(c);
	}

	@Override
	protected void initModules() {
		this.standardModules.put(ModuleType.COMMON_LCD,
				new LcdModule(this));
		this.standardModules.put(ModuleType.COMMON_KEYBOARD,
				new KeyboardModule(this));
		this.standardModules.put(ModuleType.COMMON_CARDREADER,
				new CardReaderModule2(this));
		this.standardModules.put(ModuleType.COMMON_PININPUT, new PinInputModule2(
				this));
		this.standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule2(this));
		this.standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT,
				new IndicatorLightModule(this));
		this.standardModules.put(ModuleType.COMMON_ICCARDREADER,
				new IccCardReaderModule(this));
		this.standardModules.put(ModuleType.COMMON_SECURITY, new SecurityModuleImpl(this));
		this.standardModules.put(ModuleType.COMMON_EMV, new EmvModuleV2(this));
		this.standardModules.put(ModuleType.COMMON_RFCARDREADER,
				new RFCardModuleImpl(this));
		this.standardModules.put(ModuleType.COMMON_QPBOC, new QpbocModuleV2(
				this));
		this.standardModules.put(ModuleType.COMMON_BUZZER,new BuzzerModule(this));
		// modules is the same map as standardModules, so these entries are visible through
		// getStandardModule like the ones above.
		modules.put(ModuleType.COMMON_ICCARD, new IccCardModuleImpl(this));
		modules.put(ModuleType.COMMON_RFCARD, new RfCardModuleImpl(this));
		modules.put(ModuleType.COMMON_STORAGE, new StorageModuleImpl(this));
	}
	
	
	@Override
	public int getChunkSize() {
		// Matches the base default, so streamUpdate sends 1024-byte chunks for this device.
		return 1024;
	}

	@Override
	public void reboot() {
		// Uses the device-package PowerCommand; rebootDevice in the base class still sends the
		// common reboot command.
		execute(PowerCommand.reboot());
	}
}
