package com.newland.mtype;

/**
 * 设备上的一个功能模块
 */
public interface Module {
	Device getOwner();

	String getDescription();

	boolean isStandardModule();

	ModuleType getStandardModuleType();

	String getExModuleType();
}
