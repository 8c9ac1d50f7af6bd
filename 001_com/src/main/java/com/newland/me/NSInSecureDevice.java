/*
 * Builds a device on a given channel and fills the inherited standardModules map with one module
 * object per ModuleType, each built with a reference back to this device. The constructor hands
 * the channel to the superclass first and only then registers the modules. This means each module
 * is created against a device whose base state already exists. getChunkSize overrides the base
 * with a fixed 4000.
 */
package com.newland.me;

import com.newland.me.module.buzzer.BuzzerModuleImpl;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.me.module.externalpin.ExternalPinInputModule;
import com.newland.me.module.iccard.IccCardReaderModule;
import com.newland.me.module.light.IndicatorLightModule;
import com.newland.me.pin.PinInputModule;
import com.newland.me.module.printer.PrinterModule;
import com.newland.me.rfcard.RfCardReaderModule;
import com.newland.me.module.scanner.BarcodeScannerModule;
import com.newland.me.security.K21SecurityModuleImpl;
import com.newland.me.module.swiper.SwiperModule;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.channel.DeviceChannel;

public class NSInSecureDevice extends AbstractMESeriesDevice {

	public NSInSecureDevice(DeviceChannel deviceChannel) {
		super(deviceChannel);
		initModules();
	}

	@Override
	protected void initModules() {
		standardModules.put(ModuleType.COMMON_BARCODESCANNER, new BarcodeScannerModule(this));
		standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule(this));
		standardModules.put(ModuleType.COMMON_PININPUT, new PinInputModule(this));
		standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
		standardModules.put(ModuleType.COMMON_ICCARDREADER, new IccCardReaderModule(this));
		standardModules.put(ModuleType.COMMON_SECURITY, new K21SecurityModuleImpl(this));
		standardModules.put(ModuleType.COMMON_RFCARDREADER, new RfCardReaderModule(this));
		standardModules.put(ModuleType.COMMON_PRINTER, new PrinterModule(this));
		standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModuleImpl(this));
		standardModules.put(ModuleType.EXTERNAL_PININPUT, new ExternalPinInputModule(this));
		standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModule(this));
	}

	@Override
	public int getChunkSize() {
		return 4000;
	}
}
