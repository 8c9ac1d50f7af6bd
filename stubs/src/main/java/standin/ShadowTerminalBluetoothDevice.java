/*
 * Stand-in Bluetooth link to the ME3x terminal: a Robolectric shadow of BluetoothDevice that
 * hands each RFCOMM socket the app opens to the running stand-in Terminal, which serves frames
 * on Robolectric's BluetoothSocket pipes; a socket to another address fails to connect.
 * Registered in robolectric.properties. Test code only.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowTerminalBluetoothDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
		ShadowBluetoothSocket link = Shadow.extract(socket);
		Terminal terminal = Terminal.running();
		if (terminal == null || !device.getAddress().equals(terminal.bluetoothAddress())) {
			link.setConnectException(new IOException("no device at " + device.getAddress()));
		} else {
			terminal.attach(link.getOutputStreamSink(), link.getInputStreamFeeder(), false);
		}
		return socket;
	}
}
