package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.cmd.DeviceCommand;
import com.newland.mtypex.cmd.DeviceResponse;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 说明:
 * 功能模块基类
 * 子类直接调用invoke方法向设备发送指令获取返回
 * </pre>
 */
public abstract class AbstractModule extends AbstractCommandInvoker implements
		Module {

	/**
	 * The owning device is set once in the constructor. Every invoke and dealDevResp wrapper below
	 * sends commands through this device, so a module only ever talks to the device it was created
	 * for.
	 */
	private AbstractDevice device;

	public AbstractModule(AbstractDevice device) {
		this.device = device;
	}

	@Override
	public Device getOwner() {
		return this.device;
	}

	@Override
	public String getDescription() {
		// Standard modules describe themselves by the name of their standard type; all others
		// return their extended type string.
		if (this.isStandardModule()) {
			return this.getStandardModuleType().toString();
		} else {
			return this.getExModuleType();
		}
	}
	/**标识当前模块的EMV工作模式 */
	protected EmvWorkingMode emvWorkingMode = EmvWorkingMode.GENERAL;
	/** 以下是对父类响应方法的包装 **/
	protected DeviceResponse dealDevResp(DeviceResponse deviceResponse) {
		// The wrappers add the owning device to the parent's methods, so subclasses call them
		// without passing a device.
		return super.dealDevResp(device, deviceResponse);
	}

	protected DeviceResponse invoke(DeviceCommand deviceCommand, long timeout,
			TimeUnit timeUnit) {
		// Variant with an explicit timeout for this command; the plain form below leaves the
		// timeout to the parent.
		return super.invoke(device, deviceCommand, timeout, timeUnit);
	}

	protected DeviceResponse invoke(DeviceCommand deviceCommand) {
		return super.invoke(device, deviceCommand);
	}

	/**
	 * Event-driven variant: eventMaker builds events of type T, and deviceEventListener receives
	 * them.
	 */
	protected <T extends AbstractProcessDeviceEvent> void invoke(
			DeviceCommand deviceCommand,
			DeviceEventListener<T> deviceEventListener, EventMaker<T> eventMaker) {
		super.invoke(device, deviceCommand, deviceEventListener, eventMaker);
	}

	protected <T extends AbstractProcessDeviceEvent> void invoke(
			DeviceCommand deviceCommand, long timeout, TimeUnit timeUnit,
			DeviceEventListener<T> deviceEventListener, EventMaker<T> eventMaker) {
		super.invoke(device, deviceCommand, timeout, timeUnit,
				deviceEventListener, eventMaker);
	}

}
