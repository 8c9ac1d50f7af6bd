/*
 * Stand-in link for the K21/N900 terminal: a Robolectric shadow of android.net.LocalSocket
 * (Robolectric's own cannot connect) that joins "SECURITY_MODULE_SOCKET" to the running stand-in
 * Terminal through in-memory pipes. Registered in robolectric.properties. Test code only.
 */
package standin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private InputStream in;
	private OutputStream out;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		Terminal terminal = Terminal.running();
		if (terminal == null || !"SECURITY_MODULE_SOCKET".equals(endpoint.getName())) {
			throw new IOException("Connection refused");
		}
		Pipe toTerminal = new Pipe();
		Pipe toApp = new Pipe();
		terminal.attach(toTerminal.in, toApp.out, true);
		in = toApp.in;
		out = toTerminal.out;
	}

	@Implementation
	protected InputStream getInputStream() {
		return in;
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return out;
	}

	@Implementation
	protected void close() throws IOException {
		if (out != null) {
			out.close();
			in.close();
		}
	}
}
