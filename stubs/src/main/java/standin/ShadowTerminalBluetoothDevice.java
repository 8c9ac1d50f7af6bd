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
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(BluetoothDevice.class)
public class ShadowTerminalBluetoothDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// a new socket on every call, as a real device gives; super's one shared socket stays closed
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket link = Shadow.extract(socket);
		Terminal terminal = Terminal.running();
		if (terminal == null || !device.getAddress().equals(terminal.bluetoothAddress())) {
			link.setConnectException(new IOException("no device at " + device.getAddress()));
		} else {
			terminal.attach(link.getOutputStreamSink(), relay(link.getInputStreamFeeder()), false);
		}
		return socket;
	}

	/**
	 * The app's end of a Robolectric pipe fails a read once the thread that last wrote has ended, and
	 * the terminal answers some commands later from short-lived threads; so one thread, living as
	 * long as the link, writes all the terminal's bytes.
	 */
	private static OutputStream relay(final OutputStream out) {
		final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					for (byte[] bytes = queue.take(); bytes.length > 0; bytes = queue.take()) {
						out.write(bytes);
						out.flush();
					}
					out.close();
				} catch (Exception e) {
					// the link was closed
				}
			}
		}, "TerminalBluetoothWriter");
		writer.setDaemon(true);
		writer.start();
		return new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				if (len > 0) {
					queue.add(Arrays.copyOfRange(b, off, off + len));
				}
			}

			@Override
			public void close() {
				queue.add(new byte[0]);
			}
		};
	}
}
