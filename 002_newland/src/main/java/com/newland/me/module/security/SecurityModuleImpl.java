package com.newland.me.module.security;

import com.newland.mtypex.BaseMESeriesDevice;

/**
 * 安全模块，同 {@link com.newland.me.security.SecurityModuleImpl}
 */
public class SecurityModuleImpl extends com.newland.me.security.SecurityModuleImpl {

	public SecurityModuleImpl(BaseMESeriesDevice device) {
		super(device);
	}
}
