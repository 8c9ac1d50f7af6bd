package com.newland.me.module.storage;

import com.newland.mtypex.BaseMESeriesDevice;

/**
 * 存储模块，同 {@link StorageModule}
 */
public class StorageModuleImpl extends StorageModule {

    public StorageModuleImpl(BaseMESeriesDevice device) {
        super(device);
    }
}
