/*
 * Stand-in Bluetooth discovery for the ME3x terminal: a Robolectric shadow of BluetoothAdapter
 * whose discovery finds the running stand-in Terminal under its address and name (the
 * ACTION_FOUND broadcast), and ends with ACTION_DISCOVERY_FINISHED when it is cancelled.
 * Registered in robolectric.properties. Test code only.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothAdapter.class)
public class ShadowTerminalBluetoothAdapter extends ShadowBluetoothAdapter {
	@RealObject
	private BluetoothAdapter adapter;

	@Implementation
	@Override
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		Terminal terminal = Terminal.running();
		if (started && terminal != null) {
			BluetoothDevice device = adapter.getRemoteDevice(terminal.bluetoothAddress());
			((ShadowBluetoothDevice) Shadow.extract(device)).setName(terminal.bluetoothName());
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
					.putExtra(BluetoothDevice.EXTRA_NAME, terminal.bluetoothName()));
		}
		return started;
	}

	@Implementation
	@Override
	protected boolean cancelDiscovery() {
		boolean discovering = isDiscovering();
		super.cancelDiscovery();
		if (discovering) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		return true;
	}
}
