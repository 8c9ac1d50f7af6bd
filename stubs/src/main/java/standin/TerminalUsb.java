/*
 * Stand-in for the terminal's USB port, test code only: plugIn() attaches the terminal to
 * Robolectric's ShadowUsbManager as a USB device with one interface and a pair of bulk
 * endpoints, permission granted; ShadowTerminalUsbDeviceConnection carries the bulk transfers of
 * a connection to it to the terminal's command handlers.
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

public class TerminalUsb {
	private static final String DEVICE_NAME = "/dev/bus/usb/001/002";
	private final Terminal terminal;

	TerminalUsb(Terminal terminal) {
		this.terminal = terminal;
	}

	/** Plugs the terminal into the phone's USB port. */
	public void plugIn() {
		UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
		configuration.setInterfaces(new UsbInterface[] {usbInterface});
		UsbDevice device = new UsbDevice.Builder(DEVICE_NAME, 0x1234, 0x5678, 0, 0, 0, null, terminal.bluetoothName(),
				"1.0", new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return null;
					}
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(device, true);
	}

	/** Whether a connection to this device reaches the terminal. */
	boolean isTerminal(UsbDevice device) {
		return DEVICE_NAME.equals(device.getDeviceName());
	}
}
