/*
 * Stand-in for the terminal's contactless reader (commands 0x1E01-0x1E0E), a device that is not
 * rebuilt here; test code only. A test taps a card on it: a CPU card (SAK 0x20) that answers
 * SELECT of its applications with 61XX and hands the FCI over through GET RESPONSE, or a Mifare
 * card (SAK 0x08) of 16 sectors, each trailer holding key A and key B. The ATQA follows the UID's
 * size. Every answer is computed from the card and the request; a command the card refuses (no
 * card, wrong key, block not authenticated, not a value block) throws, which the terminal answers
 * with a failure status.
 */
package standin;

import com.newland.mtype.util.ISOUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TerminalRfCard {
	private static final int SAK_CPU = 0x20;
	private static final int SAK_MIFARE = 0x08;

	private volatile byte[] uid;
	private int sak;
	private final byte[][] blocks = new byte[64][];
	private final Map<String, byte[]> applications = new HashMap<String, byte[]>();
	private final Map<String, byte[]> storedKeys = new HashMap<String, byte[]>();
	private byte[] loadedKey;
	private int authenticatedSector = -1;
	private boolean powered;
	private byte[] pending = new byte[0];

	TerminalRfCard(Terminal terminal) {
		terminal.handle(0x1E01, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[][] found = search(payload);
				powered = true;
				authenticatedSector = -1;
				return found;
			}
		});
		terminal.handle(0x1E02, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				powered = false;
				authenticatedSector = -1;
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x1E03, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				return search(payload);
			}
		});
		terminal.handle(0x1E04, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				if (!powered || sak != SAK_CPU) {
					throw new IllegalStateException("no CPU card powered on");
				}
				return Terminal.one(Terminal.ok(Terminal.var(apdu(Terminal.varAt(payload, 0)))));
			}
		});
		terminal.handle(0x1E05, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return Terminal.one(Terminal.ok(Terminal.var(card(null))));
			}
		});
		terminal.handle(0x1E06, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				card(Terminal.varAt(payload, 0));
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x1E07, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				String slot = fields.number(1) + ":" + fields.number(1);
				storedKeys.put(slot, fields.bytes());
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x1E08, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				byte[] key = storedKeys.get((payload[0] & 0xFF) + ":" + (payload[1] & 0xFF));
				if (key == null) {
					throw new IllegalStateException("no key stored there");
				}
				loadedKey = key;
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x1E09, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				return authenticate(fields.number(1), fields.bytes(), fields.number(1), loadedKey);
			}
		});
		terminal.handle(0x1E0A, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				// the key's identifier is the block whose sector it opens
				Fields fields = new Fields(payload);
				return authenticate(fields.number(1), fields.bytes(), fields.number(1), fields.bytes());
			}
		});
		terminal.handle(0x1E0B, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return Terminal.one(Terminal.ok(Terminal.var(blocks[opened(payload[0] & 0xFF)].clone())));
			}
		});
		terminal.handle(0x1E0C, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				Fields fields = new Fields(payload);
				int block = opened(fields.number(1));
				byte[] data = fields.bytes();
				if (block == 0 || data.length != 16) {
					throw new IllegalArgumentException("block 0 is read-only; a block holds 16 bytes");
				}
				blocks[block] = data;
				return Terminal.one(Terminal.ok());
			}
		});
		terminal.handle(0x1E0D, new ValueHandler(1));
		terminal.handle(0x1E0E, new ValueHandler(-1));
	}

	/** Taps a CPU card (ISO 14443-4) with this UID; its applications are added with addApplication. */
	public synchronized void tapCpuCard(byte[] uid) {
		applications.clear();
		tap(uid, SAK_CPU);
	}

	/** Taps a Mifare card with this UID: blank data blocks, key A and key B FFFFFFFFFFFF in each sector. */
	public synchronized void tapMifareCard(byte[] uid) {
		for (int block = 0; block < blocks.length; block++) {
			blocks[block] = new byte[16];
		}
		System.arraycopy(uid, 0, blocks[0], 0, uid.length);
		blocks[0][uid.length] = SAK_MIFARE;
		byte[] defaultKey = {-1, -1, -1, -1, -1, -1};
		for (int sector = 0; sector < 16; sector++) {
			setSectorKeys(sector, defaultKey, defaultKey);
			System.arraycopy(new byte[] {-1, 0x07, (byte) 0x80, 0x69}, 0, blocks[sector * 4 + 3], 6, 4);
		}
		tap(uid, SAK_MIFARE);
	}

	/** Gives the tapped CPU card an application, selected by its AID (hex), with its label. */
	public synchronized void addApplication(String aid, String label) {
		applications.put(aid.toUpperCase(), label.getBytes());
	}

	/** Sets the keys a sector's trailer holds on the tapped Mifare card. */
	public synchronized void setSectorKeys(int sector, byte[] keyA, byte[] keyB) {
		System.arraycopy(keyA, 0, blocks[sector * 4 + 3], 0, 6);
		System.arraycopy(keyB, 0, blocks[sector * 4 + 3], 10, 6);
	}

	private void tap(byte[] uid, int sak) {
		this.sak = sak;
		powered = false;
		authenticatedSector = -1;
		this.uid = uid.clone();
	}

	/** Waits up to the request's timeout (seconds) for a card of the type asked. */
	private byte[][] search(byte[] payload) throws InterruptedException {
		Fields fields = new Fields(payload);
		int type = fields.number(1);
		long end = System.currentTimeMillis() + 1000L * fields.number(2);
		while (uid == null || type != typeCode()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no card");
			}
			Thread.sleep(50);
		}
		synchronized (this) {
			// ATQA: bits 7-8 give the UID size (4, 7 or 10 bytes), bit 3 the anticollision frame
			byte[] atqa = {(byte) ((uid.length / 3 - 1) << 6 | 0x04), 0x00};
			return Terminal.one(Terminal.ok(new byte[] {(byte) typeCode()}, Terminal.var(uid), Terminal.var(atqa)));
		}
	}

	/** Card type code of RFCardTypeCodec: 0x01 A (CPU), 0x03 Mifare. */
	private int typeCode() {
		return sak == SAK_CPU ? 0x01 : 0x03;
	}

	/** The tapped card's UID, which must be the one given when one is. */
	private byte[] card(byte[] expected) {
		if (uid == null || expected != null && !Arrays.equals(uid, expected)) {
			throw new IllegalStateException("no such card");
		}
		return uid;
	}

	private synchronized byte[] apdu(byte[] command) {
		int ins = command[1] & 0xFF;
		if (ins == 0xA4 && command[2] == 0x04) {
			byte[] aid = Arrays.copyOfRange(command, 5, 5 + command[4]);
			byte[] label = applications.get(ISOUtils.hexString(aid));
			if (label == null) {
				return new byte[] {0x6A, (byte) 0x82};
			}
			byte[] proprietary = tlv(0xA5, tlv(0x50, label));
			pending = tlv(0x6F, Terminal.concat(tlv(0x84, aid), proprietary));
			return new byte[] {0x61, (byte) pending.length};
		}
		if (ins == 0xC0) {
			if (pending.length == 0) {
				return new byte[] {0x69, (byte) 0x85};
			}
			int length = Math.min(pending.length, command.length > 4 && command[4] != 0 ? command[4] & 0xFF : 256);
			byte[] data = Arrays.copyOf(pending, length);
			pending = Arrays.copyOfRange(pending, length, pending.length);
			byte[] status = pending.length == 0 ? new byte[] {(byte) 0x90, 0} : new byte[] {0x61, (byte) pending.length};
			return Terminal.concat(data, status);
		}
		return new byte[] {0x6D, 0x00};
	}

	private static byte[] tlv(int tag, byte[] value) {
		return Terminal.concat(new byte[] {(byte) tag, (byte) value.length}, value);
	}

	private synchronized byte[][] authenticate(int mode, byte[] uid, int block, byte[] key) {
		card(uid);
		authenticatedSector = -1;
		byte[] trailer = blocks[block / 4 * 4 + 3];
		int at = mode == 0x61 ? 10 : 0;
		if (sak != SAK_MIFARE || key == null || !Arrays.equals(key, Arrays.copyOfRange(trailer, at, at + 6))) {
			throw new SecurityException("authentication refused");
		}
		authenticatedSector = block / 4;
		return Terminal.one(Terminal.ok());
	}

	/** The block, when its sector has been authenticated. */
	private int opened(int block) {
		if (uid == null || block / 4 != authenticatedSector) {
			throw new SecurityException("sector not authenticated");
		}
		return block;
	}

	/** Increment (+1) or decrement (-1) of a value block by a 4-byte little-endian operand. */
	private class ValueHandler implements Terminal.Handler {
		private final int sign;

		ValueHandler(int sign) {
			this.sign = sign;
		}

		public byte[][] answer(byte[] payload) {
			Fields fields = new Fields(payload);
			byte[] block = blocks[opened(fields.number(1))];
			int value = littleEndian(block, 0);
			if (value != ~littleEndian(block, 4) || value != littleEndian(block, 8)) {
				throw new IllegalStateException("not a value block");
			}
			value += sign * littleEndian(fields.bytes(), 0);
			for (int i = 0; i < 4; i++) {
				block[i] = block[i + 8] = (byte) (value >> 8 * i);
				block[i + 4] = (byte) ~block[i];
			}
			return Terminal.one(Terminal.ok());
		}
	}

	private static int littleEndian(byte[] data, int at) {
		return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | data[at + 3] << 24;
	}
}
