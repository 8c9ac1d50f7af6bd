/*
 * Stand-in for the POS terminal's key area and PIN pad, part of the stand-in terminal (a device,
 * not rebuilt here). It holds main keys, working keys and DUKPT IPEKs (DES/3DES, checked against
 * their check values) and the KSN, computes MACs, encrypts data and PIN blocks with them, lays out the random keyboard of
 * the K21 PIN pad screen, and takes the PIN a test types on its keypad, sending a key-press
 * notice ("08") for each digit. Test code only.
 */
package standin;

import com.newland.common.ByteUtils;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FrameCodec;

import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TerminalKeys {
	private static final byte[] PIN_INPUT = {0x1A, 0x01};
	/** The random keyboard's 15 keys: -1 a digit key, else the function key's code (cancel, backspace, enter). */
	private static final int[] PAD = {-1, -1, -1, 0x1B, -1, -1, -1, 0x0A, -1, -1, -1, 0x20, -1, 0x20, 0x0D};

	private final Terminal terminal;
	private final Map<Integer, byte[]> mainKeys = new ConcurrentHashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> workingKeys = new ConcurrentHashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> dukptKeys = new ConcurrentHashMap<Integer, byte[]>();
	/** The DUKPT key serial number (10 bytes once written). */
	private volatile byte[] ksn = new byte[0];
	private volatile String layout = "";
	/** The PIN entry waiting for the person, or null. */
	private Entry entry;

	private static final class Entry {
		OutputStream link;
		byte[] key;
		String pan;
		int maxLength;
		final StringBuilder digits = new StringBuilder();
	}

	TerminalKeys(Terminal terminal) {
		this.terminal = terminal;
		handleKeyCommands();
	}

	/** A main key injected into the terminal, as done before it is handed out. */
	public void setMainKey(int index, byte[] key) {
		mainKeys.put(index, key);
	}

	/** The clear working key of a type loaded at an index, or null. */
	public byte[] workingKey(WorkingKeyType type, int index) {
		return workingKeys.get(type.getCode() << 8 | index);
	}

	/** The KSN, in hex, as the terminal reports it in its device info; empty before one is written. */
	public String ksn() {
		return ISOUtils.hexString(ksn);
	}

	/** The digits of the random keyboard's ten digit keys, left to right and top to bottom. */
	public String keyboardLayout() {
		return layout;
	}

	/** The person types digits on the keypad once a PIN entry waits; each sends a key-press notice. */
	public synchronized void type(String digits) throws Exception {
		Entry pending = pending();
		for (char digit : digits.toCharArray()) {
			if (pending.digits.length() < pending.maxLength) {
				pending.digits.append(digit);
				press(pending, new byte[] {'0', '8', 0x0D});
			}
		}
	}

	/** The person presses enter: the terminal answers the PIN block encrypted with the PIN key. */
	public synchronized void enter() throws Exception {
		Entry pending = pending();
		byte[] block = ByteUtils.getPinBlock(pending.digits.toString());
		if (pending.pan != null) {
			block = ByteUtils.process(block, ByteUtils.getPanInfo(pending.pan));
		}
		byte[] length = {0x00, (byte) pending.digits.length()};
		finish(pending, Terminal.ok(length, Terminal.var(crypt(Cipher.ENCRYPT_MODE, pending.key, block, null)),
				Terminal.var(new byte[0])));
	}

	/** The person presses cancel on the keypad. */
	public synchronized void pressCancel() throws Exception {
		finish(pending(), Terminal.ok(new byte[] {0x06}));
	}

	/** The app cancelled the command: a waiting PIN entry ends unanswered. */
	synchronized void abort() {
		entry = null;
	}

	private Entry pending() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (entry == null && System.currentTimeMillis() < end) {
			wait(100);
		}
		if (entry == null) {
			throw new IllegalStateException("no PIN entry on the terminal");
		}
		return entry;
	}

	/** Answers the PIN entry with its result (return code 0x00 done, 0x06 cancelled); it ends. */
	private void finish(Entry pending, byte[] payload) throws Exception {
		entry = null;
		press(pending, payload);
	}

	/** A key press, at a person's pace, and what the terminal sends for it. */
	private static void press(Entry pending, byte[] payload) throws Exception {
		Thread.sleep(100);
		pending.link.write(FrameCodec.pack(PIN_INPUT, 0, payload));
		pending.link.flush();
	}

	/** The key of a command: the one sent with it, else the working key of the type at the index. */
	private byte[] key(WorkingKeyType type, int index, byte[] outside) {
		byte[] key = outside.length > 0 ? outside : workingKey(type, index);
		if (key == null) {
			throw new IllegalStateException("no " + type + " key at " + index);
		}
		return key;
	}

	/** DES for an 8-byte key, else 3DES; CBC when an IV is given, else ECB; no padding. */
	public static byte[] crypt(int mode, byte[] key, byte[] data, byte[] iv) throws Exception {
		boolean des = key.length == 8;
		byte[] fullKey = key.length == 16 ? Terminal.concat(key, Arrays.copyOf(key, 8)) : key;
		Cipher cipher = Cipher.getInstance((des ? "DES" : "DESede") + (iv == null ? "/ECB" : "/CBC") + "/NoPadding");
		SecretKeySpec spec = new SecretKeySpec(fullKey, des ? "DES" : "DESede");
		if (iv == null) {
			cipher.init(mode, spec);
		} else {
			cipher.init(mode, spec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	/** A loaded key: "04" a bad length, "02" a check value that does not match, else "00" and its check value. */
	private byte[][] load(Map<Integer, byte[]> store, int slot, byte[] key, byte[] check) throws Exception {
		if (key.length != 8 && key.length != 16 && key.length != 24) {
			return new byte[][] {"04".getBytes()};
		}
		byte[] checkValue = crypt(Cipher.ENCRYPT_MODE, key, new byte[8], null);
		if (check.length > 0 && !Arrays.equals(check, Arrays.copyOf(checkValue, check.length))) {
			return new byte[][] {"02".getBytes()};
		}
		store.put(slot, key);
		return new byte[][] {Terminal.ok(Terminal.var(Arrays.copyOf(checkValue, 4)))};
	}

	private void handleKeyCommands() {
		// main key: protection (0 plain, 1 under the main key at the index), index, key, check value
		terminal.handle(0x1A05, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] key = Terminal.varAt(payload, 2);
				byte[] kek = mainKeys.get((int) payload[1]);
				if (payload[0] == 1 && kek == null) {
					return new byte[][] {"03".getBytes()};
				}
				byte[] clear = payload[0] == 1 ? crypt(Cipher.DECRYPT_MODE, kek, key, null) : key;
				return load(mainKeys, payload[1], clear, Terminal.varAt(payload, 4 + key.length));
			}
		});
		// working key: type, main key index, index, key under the main key, check value
		terminal.handle(0x1A06, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] mainKey = mainKeys.get((int) payload[1]);
				if (mainKey == null) {
					return new byte[][] {"03".getBytes()};
				}
				byte[] key = Terminal.varAt(payload, 3);
				return load(workingKeys, payload[0] << 8 | payload[2], crypt(Cipher.DECRYPT_MODE, mainKey, key, null),
						Terminal.varAt(payload, 5 + key.length));
			}
		});
		// DUKPT: type (1 IPEK and KSN, 2 KSN only), index, IPEK, KSN, bytes of the KSN used from the top, check value
		terminal.handle(0x1A07, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] ipek = Terminal.varAt(payload, 2);
				byte[] written = Terminal.varAt(payload, 4 + ipek.length);
				int used = payload[6 + ipek.length + written.length];
				if (payload[0] == 1) {
					byte[][] loaded = load(dukptKeys, payload[1], ipek, Terminal.varAt(payload, 7 + ipek.length + written.length));
					if (loaded[0].length == 2) {
						return loaded; // its failure code
					}
				}
				if (used > 0) {
					byte[] next = new byte[10];
					System.arraycopy(written, 0, next, 0, used);
					ksn = next;
				}
				return new byte[][] {Terminal.ok()};
			}
		});
		// MAC: algorithm (1 X9.9, 2 X9.19), key management, index, outside key, block type, data, IV
		terminal.handle(0x1A04, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] outside = Terminal.varAt(payload, 3);
				byte[] key = key(WorkingKeyType.MAC, payload[2], outside);
				byte[] data = Terminal.varAt(payload, 6 + outside.length);
				int ivAt = 8 + outside.length + data.length;
				byte[] iv = payload.length > ivAt ? Terminal.varAt(payload, ivAt) : new byte[8];
				data = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
				byte[] chain = crypt(Cipher.ENCRYPT_MODE, payload[0] == 2 ? Arrays.copyOf(key, 8) : key, data, iv);
				byte[] mac = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
				if (payload[0] == 2) {
					byte[] right = Arrays.copyOfRange(key, 8, 16);
					mac = crypt(Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), crypt(Cipher.DECRYPT_MODE, right, mac, null), null);
				} else if (payload[0] != 1) {
					throw new IllegalArgumentException("MAC algorithm " + payload[0]);
				}
				// the random an outside key brings is answered in the KSN field
				return new byte[][] {Terminal.ok(Terminal.var(mac), Terminal.var(outside))};
			}
		});
		// encrypt / decrypt: index, outside key, mode (1 enc CBC, 2 enc ECB, 3 dec CBC, 4 dec ECB), data, IV
		terminal.handle(0x1A03, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] outside = Terminal.varAt(payload, 1);
				byte[] key = key(WorkingKeyType.DATAENCRYPT, payload[0], outside);
				int mode = payload[3 + outside.length];
				if (mode < 1 || mode > 4) {
					throw new IllegalArgumentException("mode " + mode);
				}
				byte[] data = Terminal.varAt(payload, 4 + outside.length);
				byte[] iv = mode % 2 == 0 ? null : Arrays.copyOf(Terminal.varAt(payload, 6 + outside.length + data.length), 8);
				int cipherMode = mode <= 2 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
				return new byte[][] {Terminal.ok(Terminal.var(crypt(cipherMode, key, data, iv)))};
			}
		});
		// random keyboard: the 15 keys' screen rectangles; answers each key's code, a digit key '0'..'9'
		terminal.handle(0x1A0E, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				if (Terminal.varAt(payload, 0).length != 120) {
					throw new IllegalArgumentException("15 key rectangles expected");
				}
				List<Integer> digits = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
				Collections.shuffle(digits, new SecureRandom());
				byte[] keys = new byte[PAD.length];
				StringBuilder drawn = new StringBuilder();
				for (int i = 0; i < keys.length; i++) {
					keys[i] = (byte) (PAD[i] >= 0 ? PAD[i] : '0' + digits.get(drawn.length()));
					if (PAD[i] < 0) {
						drawn.append(keys[i] - '0');
					}
				}
				layout = drawn.toString();
				return new byte[][] {Terminal.ok(Terminal.var(keys))};
			}
		});
		// PIN entry: index, outside key, key management (MKSK), account type (1 PAN), account, max length, ...
		terminal.handle(0x1A01, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				Entry pending = new Entry();
				byte[] outside = Terminal.varAt(payload, 1);
				pending.key = key(WorkingKeyType.PININPUT, payload[0], outside);
				int at = 3 + outside.length;
				if (payload[at] != 0x01) {
					throw new IllegalArgumentException("only MKSK keys are held");
				}
				byte[] account = Terminal.varAt(payload, at + 2);
				pending.pan = payload[at + 1] == 0x01 ? new String(account) : null;
				pending.maxLength = payload[at + 4 + account.length];
				pending.link = terminal.link.get();
				synchronized (TerminalKeys.this) {
					entry = pending;
					TerminalKeys.this.notifyAll();
				}
				return null;
			}
		});
	}
}
