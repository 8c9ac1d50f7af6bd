/*
 * Sets up the ME3x variant: it combines an LCD and a raster printer with the V2 and "2" modules
 * and the common storage module, and it sends firmware in 1024-byte chunks. Every other operation,
 * firmware transfer included, comes unchanged from AbstractMESeriesDevice.
 */
package com.newland.me;

import com.newland.me.module.buzzer.BuzzerModule;
import com.newland.me.module.cardreader.CardReaderModule2;
import com.newland.me.emv.EmvModuleV2;
import com.newland.me.module.emv.QpbocModuleV2;
import com.newland.me.module.iccard.IccCardReaderModule;
import com.newland.me.module.keyboard.KeyboardModule;
import com.newland.me.module.lcd.LcdModule;
import com.newland.me.module.indicator.IndicatorLightModule;
import com.newland.me.module.printer.RasterPrinter;
import com.newland.me.module.storage.StorageModule;
import com.newland.me.module.swiper.SwiperModule2;
import com.newland.me.pin.PinInputModule2;
import com.newland.me.rfcard.RFCardModuleImpl;
import com.newland.me.security.SecurityModuleImpl;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.channel.DeviceChannel;

public class ME3xDevice extends AbstractMESeriesDevice {

	public ME3xDevice(DeviceChannel c) {
		super(c);
	}

	@Override
	protected void initModules() {
		this.standardModules.put(ModuleType.COMMON_LCD, new LcdModule(
				this));
		
		// A raster printer under COMMON_PRINTER, where K21Device registers a chunked bitmap
		// printer and ME30Device registers none.
		this.standardModules.put(ModuleType.COMMON_PRINTER, new RasterPrinter(
				this));
		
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
		this.standardModules.put(ModuleType.COMMON_STORAGE, new StorageModule(this));

	}


	@Override
	public int getChunkSize() {
		// Equal to the base default of 1024, so streamUpdate reads 1024-byte chunks for this
		// device.
		return 1024;
	}


}
