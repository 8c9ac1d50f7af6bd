/*
 * Sets up the K21 variant: its module set includes a chunked bitmap printer, an external PIN input
 * module and an extension EMV level-2 module, and its firmware chunks are 4000 bytes. initModules
 * runs in the superclass constructor and again in this constructor. The second run replaces every
 * map entry with a new instance, so the module instances created last are the ones that remain.
 */
package com.newland.me;

import com.newland.me.module.buzzer.BuzzerModule;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.me.module.emv.EmvModule;
import com.newland.me.module.emv.QpbocModule;
import com.newland.me.module.emv.level2.EmvInnerLevel2Module;
import com.newland.me.module.externalpin.ExternalPinInputModule;
import com.newland.me.module.iccard.IccCardReaderModule;
import com.newland.me.module.keyboard.KeyboardModule;
import com.newland.me.module.indicator.IndicatorLightModule;
import com.newland.me.module.printer.ChunkedBitmapPrinter;
import com.newland.me.module.scanner.BarcodeScannerModule;
import com.newland.me.module.storage.StorageModule;
import com.newland.me.module.swiper.SwiperModule;
import com.newland.me.pin.PinInputModule;
import com.newland.me.rfcard.RfCardReaderModule;
import com.newland.me.security.K21SecurityModuleImpl;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.channel.DeviceChannel;

/**
 * ME设备基础实现
 * <p/>
 */
public class K21Device extends AbstractMESeriesDevice {

    public K21Device(DeviceChannel c) {
        super(c);
        // Runs initModules a second time after the superclass already ran it; each put swaps in a
        // new module object for the same key.
        this.initModules();
    }

    @Override
    protected void initModules() {
        this.standardModules.put(ModuleType.COMMON_BARCODESCANNER,
                new BarcodeScannerModule(this));
        this.standardModules.put(ModuleType.COMMON_KEYBOARD,
                new KeyboardModule(this));
        this.standardModules.put(ModuleType.COMMON_CARDREADER,
                new CardReaderModule(this));
        this.standardModules.put(ModuleType.COMMON_PININPUT, new PinInputModule(this));
        this.standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
        this.standardModules.put(ModuleType.COMMON_ICCARDREADER,
                new IccCardReaderModule(this));
        this.standardModules.put(ModuleType.COMMON_SECURITY, new K21SecurityModuleImpl(this));
        this.standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
        this.standardModules.put(ModuleType.COMMON_RFCARDREADER, new RfCardReaderModule(this));
        this.standardModules.put(ModuleType.COMMON_QPBOC, new QpbocModule(this));
        this.standardModules.put(ModuleType.COMMON_PRINTER, new ChunkedBitmapPrinter(this));
        this.standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModule(this));
        this.standardModules.put(ModuleType.COMMON_STORAGE, new StorageModule(this));
        this.standardModules.put(ModuleType.EXTERNAL_PININPUT,
                new ExternalPinInputModule(this));
        this.standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT,
                new IndicatorLightModule(this));
        // The only extension module in these device classes, and it is reachable only by this name
        // through getExModule.
        this.exModules.put("EMV_INNERLEVEL2",
                new EmvInnerLevel2Module(this));
    }


    @Override
    public int getChunkSize() {
        // streamUpdate and streamUpdateSimple read 4000 bytes per chunk here: a 10000-byte image
        // goes out as 4000, 4000 and 2000 bytes.
        return 4000;
    }

}
