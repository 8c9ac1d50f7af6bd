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
import com.newland.mtype.common.Const;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Terminal {
	private static volatile Terminal running;
	/** The Bluetooth address the terminal answers on. */
	public static final String BLUETOOTH_ADDRESS = "8C:DE:52:10:20:30";

	/** Answers a command's payload with reply payloads, in order; null swallows the command. */
	public interface Handler {
		byte[][] answer(byte[] payload) throws Exception;
	}

	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
	public final TerminalScanner scanner = new TerminalScanner(this);
	public final TerminalUsb usb = new TerminalUsb(this);
	public final TerminalEmv emv = new TerminalEmv(this);
	public final TerminalAudio audio = new TerminalAudio(this);
	public final TerminalSecurity security = new TerminalSecurity(this);
	public final TerminalKeys keys = new TerminalKeys(this);
	public final TerminalRfCard rfCard = new TerminalRfCard(this);
	public final TerminalStorage storage = new TerminalStorage(this);
	public final TerminalCards cards = new TerminalCards(this);
	public final TerminalPanel panel = new TerminalPanel(this);
	public final TerminalPrinter printer = new TerminalPrinter(this);
	private final List<Byte> controls = new ArrayList<Byte>();
	private final List<Integer> frames = new ArrayList<Integer>();
	private final List<OutputStream> links = new ArrayList<OutputStream>();
	/** The link being served on this thread, for a handler that answers later (null swallows now). */
	final ThreadLocal<OutputStream> link = new ThreadLocal<OutputStream>();
	private volatile boolean busy;
	private boolean transaction;

	// what the terminal holds
	private volatile TLVPackage params = new TLVPackage();
	volatile String csn = "CSN0001";
	private volatile long clockOffset;
	private volatile int batteryLevel = 80;
	private volatile int chargeState;
	private volatile int voltage = 3900;
	private volatile String model = "ME31";
	private volatile String powerState = "on";

	private Terminal() {
		handleDeviceCommands();
	}

	/** Switches the terminal on; the K21 local socket reaches the last one started. */
	public static Terminal start() {
		Terminal terminal = new Terminal();
		running = terminal;
		return terminal;
	}

	static Terminal running() {
		return running;
	}

	String bluetoothAddress() {
		return BLUETOOTH_ADDRESS;
	}

	/** The name Bluetooth discovery finds the terminal under: its model. */
	String bluetoothName() {
		return model;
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

	/** Sets a parameter (TLV tag) the terminal holds, such as its serial number 0x9F01. */
	public void setParam(int tag, String value) {
		params.append(tag, value.getBytes());
	}

	/** The model the terminal reports in its device info; a name of Const.PidLists. */
	public void setModel(String model) {
		this.model = model;
	}

	public void setBattery(int level, int chargeState, int voltage) {
		this.batteryLevel = level;
		this.chargeState = chargeState;
		this.voltage = voltage;
	}

	/** "on", or the last power command obeyed: "sleep", "shutdown", "reboot", "standby". */
	public String powerState() {
		return powerState;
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
					serve(new PushbackInputStream(patient(in)), out, k21);
				} catch (IOException e) {
					// the link was closed
				}
			}
		}, "Terminal");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Robolectric's Bluetooth pipes are java.io piped streams, which fail a read once the thread
	 * that last wrote has ended; the app writes from many threads, so such a read is retried.
	 */
	private InputStream patient(final InputStream in) {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				while (true) {
					try {
						return in.read(b, off, len);
					} catch (IOException e) {
						if (running != Terminal.this || !("Write end dead".equals(e.getMessage())
								|| "Pipe broken".equals(e.getMessage()))) {
							throw e;
						}
						pause(20);
					}
				}
			}

			@Override
			public int available() throws IOException {
				return in.available();
			}
		};
	}

	private void serve(PushbackInputStream in, OutputStream out, boolean k21) throws IOException {
		int b;
		link.set(out);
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
				scanner.cancel();
				keys.abort();
				cards.cancel();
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
			out.flush();
			return;
		}
		for (int i = 0; replies != null && i < replies.length; i++) {
			if (i > 0) {
				pause(100);
			}
			out.write(FrameCodec.pack(codeBytes, 0, replies[i]));
			out.flush(); // a piped stream wakes its reader only on flush
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** "00" followed by the parts. */
	static byte[] ok(byte[]... parts) {
		return concat(new byte[] {'0', '0'}, concat(parts));
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** A variable field: 2-byte BCD length, then the bytes. */
	static byte[] var(byte[] value) {
		byte[] out = new byte[value.length + 2];
		System.arraycopy(ISOUtils.intToBCD(value.length, 4, true), 0, out, 0, 2);
		System.arraycopy(value, 0, out, 2, value.length);
		return out;
	}

	/** The bytes of a variable field starting at offset 0. */
	static byte[] varAt(byte[] payload, int offset) {
		int length = Integer.parseInt(ISOUtils.hexString(new byte[] {payload[offset], payload[offset + 1]}));
		byte[] value = new byte[length];
		System.arraycopy(payload, offset + 2, value, 0, length);
		return value;
	}

	static byte[][] one(byte[] reply) {
		return new byte[][] {reply};
	}

	private void handleDeviceCommands() {
		final SimpleDateFormat bcdDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		handle(0x1101, new Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] pid = (byte[]) Const.PidLists.class.getField(model).get(null);
				// main key loaded, app version 1.0, features: Bluetooth, magnetic, IC, contactless, LCD
				return one(concat(new byte[] {0x01, 0x10, 0x5D}, var(csn.getBytes()), var(keys.ksn().getBytes()), pid));
			}
		});
		handle(0x1D01, new Handler() {
			public byte[][] answer(byte[] payload) {
				return one(ok(var(varAt(payload, 0))));
			}
		});
		handle(0x1D02, new Handler() {
			public byte[][] answer(byte[] payload) {
				Date now = new Date(System.currentTimeMillis() + clockOffset);
				return one(ok(ISOUtils.str2bcd(bcdDate.format(now), false)));
			}
		});
		handle(0x1D03, new Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				Date set = bcdDate.parse(ISOUtils.hexString(payload));
				clockOffset = set.getTime() - System.currentTimeMillis();
				return one(ok());
			}
		});
		handle(0x1D04, new Handler() {
			public byte[][] answer(byte[] payload) {
				byte[] tags = varAt(payload, 0);
				TLVPackage found = new TLVPackage();
				for (int pos = 0; pos < tags.length;) {
					int tag = tags[pos] & 0xFF;
					if ((tags[pos++] & 0x1F) == 0x1F) {
						do {
							tag = tag << 8 | (tags[pos] & 0xFF);
						} while ((tags[pos++] & 0x80) != 0);
					}
					// a tag asked with the FF prefix is held without it
					int held = (tag & 0xFF0000) == 0xFF0000 ? tag & 0xFFFF : tag;
					if (params.hasTag(held)) {
						found.append(held, params.getValue(held));
					}
				}
				return one(ok(var(found.pack())));
			}
		});
		handle(0x1D05, new Handler() {
			public byte[][] answer(byte[] payload) {
				params = TLVPackage.unpack(concat(params.pack(), varAt(payload, 0)));
				return one(ok());
			}
		});
		handle(0x1D06, new Handler() {
			public byte[][] answer(byte[] payload) {
				return one(ok(new byte[] {(byte) chargeState, (byte) batteryLevel, (byte) (voltage >> 8),
						(byte) voltage}));
			}
		});
		handle(0x1D07, new Handler() {
			public byte[][] answer(byte[] payload) {
				powerState = new String[] {"on", "sleep", "shutdown", "reboot", "standby"}[payload[0]];
				return one(ok());
			}
		});
		Handler done = new Handler() {
			public byte[][] answer(byte[] payload) {
				return one(ok());
			}
		};
		handle(0x1D08, new Handler() {
			public byte[][] answer(byte[] payload) {
				cards.cancel();
				return one(ok());
			}
		});
		handle(0x1D26, done);
	}
}
