package com.newland.mtype.log;

/**
 * 日志工厂
 */
public final class DeviceLoggerFactory {
	private DeviceLoggerFactory() {
	}

	public static DeviceLogger getLogger(Class<?> clazz) {
		return new DeviceLogger(clazz.getSimpleName());
	}

	public static DeviceLogger getLogger(String name) {
		return new DeviceLogger(name);
	}
}
