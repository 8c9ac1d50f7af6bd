/*
 * Stand-in for the terminal's barcode scanner (scan command 0x2101), a device that is not rebuilt
 * here. A scan reads the barcode a test holds to the scanner; with nothing held it answers a
 * failure once the command's seconds are over; a CANCEL on the K21 link ends it unanswered. The
 * link stays served while a scan waits. Test code only.
 */
package standin;

import com.newland.mtype.common.Const;
import com.newland.mtypex.codec.FrameCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TerminalScanner {
	private static final byte[] SCAN = {0x21, 0x01};
	/** The stand-in's answer code for a scan whose time ran out. */
	private static final String TIMED_OUT = "E2";

	private String held;
	/** The running scan; null when none runs. */
	private Object scanning;

	TerminalScanner(final Terminal terminal) {
		terminal.handle(0x2101, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				scan((payload[0] & 0xFF) << 8 | (payload[1] & 0xFF), terminal.link.get());
				return null;
			}
		});
	}

	/** Holds a barcode to the scanner; null takes it away. */
	public synchronized void hold(String barcode) {
		held = barcode;
		notifyAll();
	}

	/** A CANCEL on the link ends the running scan. */
	synchronized void cancel() {
		scanning = null;
		notifyAll();
	}

	private synchronized void scan(final int seconds, final OutputStream out) {
		final Object scan = new Object();
		scanning = scan;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				read(scan, System.currentTimeMillis() + seconds * 1000L, out);
			}
		}, "TerminalScanner");
		thread.setDaemon(true);
		thread.start();
	}

	/** Waits for a barcode until the deadline and answers with it or a timeout, unless the scan was ended. */
	private synchronized void read(Object scan, long deadline, OutputStream out) {
		long left;
		while (scanning == scan && held == null && (left = deadline - System.currentTimeMillis()) > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (scanning != scan) {
			return;
		}
		scanning = null;
		byte[] reply = held == null ? TIMED_OUT.getBytes()
				: Terminal.ok(Terminal.var(held.getBytes(Charset.forName(Const.DEFAULT_CHARSET))));
		try {
			out.write(FrameCodec.pack(SCAN, 0, reply));
		} catch (IOException e) {
			// the link was closed
		}
	}
}
