/*
 * Stand-in for the POS terminal (K21/N900 security module and the ME3x readers), a device that is
 * not rebuilt here. One terminal answers every transport: on the K21 link it also speaks the
 * single-byte states (query, transactions, cancel, busy, prepared) and acknowledges each frame;
 * each command frame goes to the handler for its code, which computes the reply from the
 * terminal's state. What a person does at the terminal is set on it by the test or example.
 * Test code only.
 */
package standin;

import com.newland.device.Command;
import com.newland.mtypex.codec.FrameCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Terminal {
	private static volatile Terminal running;

	/** Answers a command's payload with reply payloads, in order; null swallows the command. */
	public interface Handler {
		byte[][] answer(byte[] payload) throws Exception;
	}

	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
	private final List<Byte> controls = new ArrayList<Byte>();
	private final List<Integer> frames = new ArrayList<Integer>();
	private final List<OutputStream> links = new ArrayList<OutputStream>();
	private volatile boolean busy;
	private boolean transaction;

	/** Switches the terminal on; the K21 local socket reaches the last one started. */
	public static Terminal start() {
		Terminal terminal = new Terminal();
		running = terminal;
		return terminal;
	}

	static Terminal running() {
		return running;
	}

	public synchronized void stop() {
		running = null;
		for (OutputStream link : links) {
			try {
				link.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Sets the handler for a two-byte command code such as 0x1D01. */
	public void handle(int code, Handler handler) {
		handlers.put(code, handler);
	}

	/** A busy terminal answers every command frame with BUSY. */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** The single-byte requests heard on the K21 link, in order. */
	public synchronized List<Byte> controls() {
		return new ArrayList<Byte>(controls);
	}

	/** The codes of the command frames heard, in order, refused ones included. */
	public synchronized List<Integer> frames() {
		return new ArrayList<Integer>(frames);
	}

	/** Serves one link until the app closes it. */
	void attach(final InputStream in, final OutputStream out, final boolean k21) {
		synchronized (this) {
			links.add(out);
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					serve(new PushbackInputStream(in), out, k21);
				} catch (IOException e) {
					// the link was closed
				}
			}
		}, "Terminal");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(PushbackInputStream in, OutputStream out, boolean k21) throws IOException {
		int b;
		while ((b = in.read()) >= 0) {
			if (b == FrameCodec.STX) {
				in.unread(b);
				byte[] frame = FrameCodec.read(in);
				int code = (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF);
				synchronized (this) {
					frames.add(code);
				}
				if (k21 && busy) {
					out.write(Command.BUSY);
					continue;
				}
				if (k21) {
					out.write(Command.PREPARED);
				}
				answer(code, frame, out);
				continue;
			}
			synchronized (this) {
				controls.add((byte) b);
			}
			if (b == (Command.QUERY_STATE[0] & 0xFF)) {
				out.write(busy ? Command.BUSY : Command.PREPARED);
			} else if (b == (Command.START_TRANSACTION[0] & 0xFF)) {
				in.read(new byte[2]);
				out.write(transaction ? Command.BUSY_IN_TRANSACTION : Command.PREPARED);
				transaction = true;
			} else if (b == (Command.ABORT_TRANSACTION[0] & 0xFF)) {
				transaction = false;
				out.write(Command.TRANSACTION_FINISHED);
			} else if (b == (Command.CANCEL[0] & 0xFF)) {
				out.write(Command.USER_CANCELED);
			} else if (b == (Command.DISCONNECT[0] & 0xFF)) {
				transaction = false;
			}
		}
	}

	private void answer(int code, byte[] frame, OutputStream out) throws IOException {
		byte[] codeBytes = {frame[3], frame[4]};
		Handler handler = handlers.get(code);
		byte[][] replies;
		try {
			replies = handler == null ? null : handler.answer(FrameCodec.payload(frame));
		} catch (Exception e) {
			replies = null;
			handler = null;
		}
		if (handler == null) {
			out.write(FrameCodec.pack(codeBytes, 1, "E1".getBytes()));
			return;
		}
		for (int i = 0; replies != null && i < replies.length; i++) {
			if (i > 0) {
				pause(100);
			}
			out.write(FrameCodec.pack(codeBytes, 0, replies[i]));
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
