/*
 * Offers a shared-instance handle with connect, read, write, ioctl, config and status calls, a
 * public mInstance field and a bValid flag. The package-private constructor and every method throw
 * a RuntimeException with the message "Stub!", so no call here returns a value.
 */
package android.newland;

import android.content.Context;
import android.net.LocalSocket;

public class NlManager {
	/**
	 * This field is public and not final, so callers can read or replace the shared instance
	 * without going through getInstance.
	 */
	public static NlManager mInstance;
	public boolean bValid;

	NlManager() {
		throw new RuntimeException("Stub!");
	}

	public static NlManager getInstance(Context context) {
		throw new RuntimeException("Stub!");
	}

	public boolean isValid() {
		throw new RuntimeException("Stub!");
	}

	public String getVersion() {
		throw new RuntimeException("Stub!");
	}

	public int setconfig(int i, int j, byte[] temp) {
		throw new RuntimeException("Stub!");
	}

	// cmd is the ioctl command and args is its parameter
	public int ioctl(int cmd, byte[] args) {
		throw new RuntimeException("Stub!");
	}

	public int read0(byte[] array, int i, int j) {
		throw new RuntimeException("Stub!");
	}

	public int read(byte[] bytes, int i, int j) {
		throw new RuntimeException("Stub!");
	}

	public int write(byte[] bytes, int i, int j) {
		throw new RuntimeException("Stub!");
	}

	public int disconnect() {
		throw new RuntimeException("Stub!");
	}

	public boolean connect(boolean flag) {
		throw new RuntimeException("Stub!");
	}

	public LocalSocket connect(Context context) {
		throw new RuntimeException("Stub!");
	}

	public int getK21Status() {
		throw new RuntimeException("Stub!");
	}
}
