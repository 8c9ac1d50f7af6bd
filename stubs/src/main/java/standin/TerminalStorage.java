/*
 * Stand-in for the terminal's storage (commands 0x2001-0x2007) and firmware area (0x1D09, and
 * 0x1D0A whose chunks also carry their position and the total length), a device that is not
 * rebuilt here; test code only. Records are kept by identifier in the layout
 * their initialisation gave (unique key position and length, first extended key position, record
 * length); a record is found by the bytes it holds at the position asked and, when a key segment is
 * given, at its first extended key position. Files are written and read at an offset. The firmware
 * area takes chunks from START to END, answers each with "00" and the chunk's SHA-1, and holds the
 * whole image once END comes; a chunk the test makes it reject fails the whole transfer.
 */
package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalStorage {
	private static final byte[] FAILED = {'E', '2'};
	private static final int START = 0;
	private static final int END = 2;

	private final Map<String, int[]> layouts = new HashMap<String, int[]>();
	private final Map<String, List<byte[]>> records = new HashMap<String, List<byte[]>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private byte[] receiving;
	private volatile byte[] firmware;
	private int chunks;
	private int rejectedChunk;
	private boolean broken;

	TerminalStorage(Terminal terminal) {
		terminal.handle(0x2001, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String id = fields.text();
				int[] layout = new int[5];
				for (int i = 0; i < layout.length; i++) {
					layout[i] = fields.number(2);
				}
				layouts.put(id, layout);
				records.put(id, new ArrayList<byte[]>());
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x2002, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				List<byte[]> held = records.get(new Fields(payload).text());
				int n = held == null ? 0 : held.size();
				return Terminal.one(held == null ? FAILED : Terminal.ok(new byte[] {(byte) (n >> 24), (byte) (n >> 16),
						(byte) (n >> 8), (byte) n}));
			}
		});
		terminal.handle(0x2003, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String id = fields.text();
				byte[] record = fields.bytes();
				int[] layout = layouts.get(id);
				if (!fits(id, record) || find(id, layout[0], Arrays.copyOfRange(record, layout[0],
						layout[0] + layout[1]), new byte[0]) >= 0) {
					return Terminal.one(FAILED);
				}
				records.get(id).add(record);
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x2004, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String id = fields.text();
				int found = find(id, fields.number(2), fields.bytes(), fields.bytes());
				byte[] record = fields.bytes();
				if (found < 0 || !fits(id, record)) {
					return Terminal.one(FAILED);
				}
				records.get(id).set(found, record);
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x2005, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String id = fields.text();
				int found = find(id, fields.number(2), fields.bytes(), fields.bytes());
				return Terminal.one(found < 0 ? FAILED : Terminal.ok(Terminal.var(records.get(id).get(found))));
			}
		});
		terminal.handle(0x2006, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String name = fields.text();
				int offset = fields.number(4);
				files.put(name, place(files.get(name), offset, fields.bytes()));
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x2007, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				byte[] file = files.get(fields.text());
				int offset = fields.number(4);
				int length = fields.number(4);
				if (file == null || offset > file.length) {
					return Terminal.one(FAILED);
				}
				return Terminal.one(Terminal.ok(Terminal.var(Arrays.copyOfRange(file, offset,
						Math.min(file.length, offset + length)))));
			}
		});
		terminal.handle(0x1D09, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				Fields fields = new Fields(payload);
				int step = fields.number(1);
				return chunk(step, step == END ? null : fields.bytes());
			}
		});
		terminal.handle(0x1D0A, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				Fields fields = new Fields(payload);
				int step = fields.number(1);
				if (step != END) {
					fields.number(8); // position and total length; chunks come in order
				}
				return chunk(step, step == END ? null : fields.bytes());
			}
		});
	}

	/** The n-th chunk (from 1) of each transfer is rejected; 0 rejects none. */
	public void rejectChunk(int n) {
		rejectedChunk = n;
	}

	/** The image of the last transfer that ended well; null before one has. */
	public byte[] firmware() {
		return firmware;
	}

	/** A file the terminal holds, null when it has none by that name. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	private synchronized byte[][] chunk(int step, byte[] data) throws Exception {
		if (step == END) {
			boolean whole = receiving != null && !broken;
			if (whole) {
				firmware = receiving;
			}
			receiving = null;
			return Terminal.one(whole ? Terminal.ok() : FAILED);
		}
		if (step == START || receiving == null) {
			receiving = new byte[0];
			chunks = 0;
			broken = false;
		}
		if (++chunks == rejectedChunk) {
			broken = true;
		}
		if (broken) {
			return Terminal.one(FAILED);
		}
		receiving = Terminal.concat(receiving, data);
		return Terminal.one(Terminal.ok(MessageDigest.getInstance("SHA-1").digest(data)));
	}

	private boolean fits(String id, byte[] record) {
		int[] layout = layouts.get(id);
		return layout != null && record.length == layout[4];
	}

	/** Index of the record holding key at start and, when segment is not empty, segment at its first extended key. */
	private synchronized int find(String id, int start, byte[] key, byte[] segment) {
		List<byte[]> held = records.get(id);
		for (int i = 0; held != null && i < held.size(); i++) {
			if (holds(held.get(i), start, key) && (segment.length == 0 || holds(held.get(i), layouts.get(id)[2], segment))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean holds(byte[] record, int at, byte[] value) {
		return at + value.length <= record.length
				&& Arrays.equals(value, Arrays.copyOfRange(record, at, at + value.length));
	}

	/** The bytes of into (null for none) with data written at offset, grown as needed. */
	private static byte[] place(byte[] into, int offset, byte[] data) {
		byte[] out = Arrays.copyOf(into == null ? new byte[0] : into, Math.max(into == null ? 0 : into.length,
				offset + data.length));
		System.arraycopy(data, 0, out, offset, data.length);
		return out;
	}
}
