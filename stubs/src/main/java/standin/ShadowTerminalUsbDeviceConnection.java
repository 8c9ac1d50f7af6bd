/*
 * Stand-in USB link to the ME3x terminal: a Robolectric shadow of UsbDeviceConnection whose bulk
 * transfers to the device plugged in by TerminalUsb reach the running stand-in Terminal (OUT
 * endpoint: bytes to the terminal; IN endpoint: its replies, -1 when none came within the
 * timeout). Registered in robolectric.properties. Test code only.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@Implements(UsbDeviceConnection.class)
public class ShadowTerminalUsbDeviceConnection extends ShadowUsbDeviceConnection {
	@RealObject
	private UsbDeviceConnection connection;
	private Pipe toTerminal;
	private Pipe toApp;

	private synchronized boolean link() {
		Terminal terminal = Terminal.running();
		UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
		if (toTerminal == null && terminal != null && terminal.usb.isTerminal(device)) {
			toTerminal = new Pipe();
			toApp = new Pipe();
			terminal.attach(toTerminal.in, toApp.out, false);
		}
		return toTerminal != null;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (!link()) {
			return -1;
		}
		try {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				toTerminal.out.write(buffer, offset, length);
				return length;
			}
			long end = System.currentTimeMillis() + (timeout > 0 ? timeout : Long.MAX_VALUE / 2);
			while (toApp.in.available() == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			return toApp.in.available() == 0 ? -1 : toApp.in.read(buffer, offset, length);
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected synchronized void close() {
		if (toTerminal != null) {
			toTerminal.close();
			toApp.close();
		}
	}
}
