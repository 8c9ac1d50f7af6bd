/*
 * Stand-in for the terminal's EMV kernel with its IC and contactless card slots (EMV commands 0x1C01
 * to 0x1C07 and qPBOC 0x1C09), a device that is not rebuilt here. It keeps the AIDs, CA public keys
 * and EMV terminal parameters it is given, and runs a transaction on the chip of the card a test
 * inserts or taps: application selection among the card's applications the terminal holds an AID
 * for (asked when two match), the card's data, a PIN request for a card with an offline PIN, terminal
 * risk management (floor limit of the AID, CA key of the card's RID, the PIN), the card's cryptogram
 * (a 3DES MAC under the card's own key over the amount and terminal data) for an offline approval or
 * an online request, the second issuance approved or declined by the issuer's answer code, and the
 * card's PBOC log of the approved transactions. Execute results go in tag DF75. Test code only.
 */
package standin;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class TerminalEmv {
	private static final int CONTINUE = 0, APPROVED = 1, DECLINED = 2, ONLINE = 3, NO_APPLICATION = 254,
			SELECT_APPLICATION = 240, AID_FOUND = 241, PIN_REQUEST = 242;
	/** The flow types of the context (DF71): read the PBOC log, list a contactless card's applications. */
	private static final int FLOW_PBOC_LOG = 10, FLOW_CONTACTLESS_AIDS = 0;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** An IC card's chip: its applications, account, offline PIN, electronic cash and its own key. */
	public static final class Chip {
		final String pan;
		final String expiry;
		final List<String> aids;
		final byte[] key = new byte[16];
		String offlinePin;
		long balance;
		int atc;
		final List<byte[]> log = new ArrayList<byte[]>();

		/**
		 * @param expiry YYMMDD
		 * @param aids its applications' AIDs in hex, by priority
		 */
		public Chip(String pan, String expiry, String... aids) {
			this.pan = pan;
			this.expiry = expiry;
			this.aids = Arrays.asList(aids);
			RANDOM.nextBytes(key);
		}

		/** The PIN the chip verifies offline; the kernel asks for it in each transaction. */
		public Chip offlinePin(String pin) {
			offlinePin = pin;
			return this;
		}

		/** The electronic cash balance in cents, spent by offline contactless transactions. */
		public Chip balance(long cents) {
			balance = cents;
			return this;
		}
	}

	private final Map<String, byte[]> aids = new LinkedHashMap<String, byte[]>();
	private final Map<String, byte[]> caKeys = new LinkedHashMap<String, byte[]>();
	private TLVPackage params = TLVPackage.unpack(ISOUtils
			.hex2byte("9F1A0201565F2A0201569F3303E0F8C89F3501229F1E083132333435363738"));
	private final Terminal terminal;
	private Chip inserted, tapped;
	/** The chip, application and data of the transaction being run; data is null when none runs. */
	private Chip chip;
	private String aid;
	private TLVPackage data;
	private boolean approved;
	private int sequence;

	TerminalEmv(Terminal terminal) {
		this.terminal = terminal;
		terminal.handle(0x1C01, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				byte[] value = payload.length > 1 ? Terminal.varAt(payload, 1) : new byte[0];
				String key = ISOUtils.hexString(payload[0] == 1 ? TLVPackage.unpack(value).getValue(0x9F06) : value);
				return one(manage(aids, payload[0], key, value));
			}
		});
		terminal.handle(0x1C02, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				byte[] value = payload.length > 1 ? Terminal.varAt(payload, 1) : new byte[0];
				if (payload[0] == 1) {
					TLVPackage key = TLVPackage.unpack(value);
					return one(manage(caKeys, 1, ISOUtils.hexString(Terminal.concat(key.getValue(0x9F06),
							key.getValue(0x9F22))), value));
				}
				byte[] index = payload.length > value.length + 3 ? new byte[] {payload[value.length + 3]} : new byte[0];
				return one(manage(caKeys, payload[0], ISOUtils.hexString(Terminal.concat(value, index)), null));
			}
		});
		terminal.handle(0x1C03, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				synchronized (TerminalEmv.this) {
					params = TLVPackage.unpack(Terminal.concat(params.pack(), Terminal.varAt(payload, 0)));
				}
				return one(Terminal.ok());
			}
		});
		terminal.handle(0x1C04, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				return one(step(TLVPackage.unpack(Terminal.varAt(payload, 0)), false));
			}
		});
		terminal.handle(0x1C05, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				return one(secondIssuance(TLVPackage.unpack(Terminal.varAt(payload, 0))));
			}
		});
		terminal.handle(0x1C06, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				finish(payload[0] == 1);
				return one(Terminal.ok());
			}
		});
		terminal.handle(0x1C07, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return one(Terminal.ok(Terminal.var(asked(Terminal.varAt(payload, 0)).pack())));
			}
		});
		terminal.handle(0x1C09, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				return one(step(TLVPackage.unpack(Terminal.varAt(payload, 0)), true));
			}
		});
	}

	/** Inserts an IC card with this chip into the card reader's slot; it stays there. */
	public synchronized void insert(Chip chip) {
		inserted = chip;
		terminal.cards.insert();
	}

	/** Holds a contactless card with this chip to the reader. */
	public synchronized void tap(Chip chip) {
		tapped = chip;
		terminal.cards.tap();
	}

	/** The parameters the terminal holds for an AID (hex), null when none. */
	public synchronized TLVPackage aid(String aid) {
		byte[] value = aids.get(aid);
		return value == null ? null : TLVPackage.unpack(value);
	}

	/** The CA public key the terminal holds for a RID (hex) and index, null when none. */
	public synchronized TLVPackage caKey(String rid, int index) {
		byte[] value = caKeys.get(rid + String.format("%02X", index));
		return value == null ? null : TLVPackage.unpack(value);
	}

	/** The EMV terminal parameters it holds. */
	public synchronized TLVPackage params() {
		return params;
	}

	/** A store command: 1 add, 2 delete, 3 clear those whose key starts with the given one, 4 fetch, 5 all. */
	private synchronized byte[] manage(Map<String, byte[]> store, int operation, String key, byte[] value) {
		if (operation == 1) {
			store.put(key, value);
		} else if (operation == 2 && store.remove(key) == null) {
			throw new IllegalArgumentException("no entry " + key);
		} else if (operation == 3) {
			for (Iterator<String> keys = store.keySet().iterator(); keys.hasNext();) {
				if (keys.next().startsWith(key)) {
					keys.remove();
				}
			}
		} else if (operation == 4 || operation == 5) {
			byte[] entries = new byte[0];
			for (Map.Entry<String, byte[]> entry : store.entrySet()) {
				if (operation == 5 || entry.getKey().equals(key)) {
					entries = Terminal.concat(entries, Terminal.var(entry.getValue()));
				}
			}
			return Terminal.ok(Terminal.var(entries));
		}
		return Terminal.ok();
	}

	/**
	 * A step of the kernel (or a whole qPBOC transaction) on the inserted or tapped card, as the context
	 * asks: its flow type (DF71), step (DF72), media (DF70), the application selected (DF76, DF78) and
	 * the PIN entered (DF7A, DF7B).
	 */
	private synchronized byte[] step(TLVPackage context, boolean qpboc) throws Exception {
		int flow = number(context, 0xDF71);
		Chip card = qpboc || number(context, 0xDF70) == 1 ? tapped : inserted;
		if (card == null) {
			throw new IllegalStateException("no card");
		}
		TLVPackage found = new TLVPackage();
		if (flow == FLOW_PBOC_LOG) {
			found.append(0xDF77, Terminal.concat(card.log.toArray(new byte[0][])));
			return answer(CONTINUE, found);
		}
		List<String> candidates = new ArrayList<String>();
		byte[] list = new byte[0];
		for (String cardAid : card.aids) {
			if (held(cardAid, aids) != null) {
				candidates.add(cardAid);
				list = Terminal.concat(list, new byte[] {0x4F, (byte) (cardAid.length() / 2)}, ISOUtils.hex2byte(cardAid));
			}
		}
		byte[] selected = context.getValue(0xDF78);
		if (candidates.isEmpty() || number(context, 0xDF76) == 1 && !candidates.contains(ISOUtils.hexString(selected))) {
			return answer(NO_APPLICATION, found);
		}
		if (number(context, 0xDF76) != 1 && candidates.size() > 1 && !qpboc || flow == FLOW_CONTACTLESS_AIDS) {
			found.append(0xDF7D, list);
			return answer(flow == FLOW_CONTACTLESS_AIDS ? CONTINUE : SELECT_APPLICATION, found);
		}
		chip = card;
		aid = number(context, 0xDF76) == 1 ? ISOUtils.hexString(selected) : candidates.get(0);
		data = found;
		approved = false;
		readCard();
		int step = number(context, 0xDF72);
		if (!qpboc && step != 6) {
			return answer(step == 0 ? AID_FOUND : CONTINUE, data);
		}
		byte[] tvr = new byte[5];
		if (!qpboc && card.offlinePin != null) {
			byte[] result = context.getValue(0xDF7A), pin = context.getValue(0xDF7B);
			if (result == null) {
				return answer(PIN_REQUEST, data);
			}
			boolean verified = result[0] == 0 && pin != null && card.offlinePin.equals(new String(pin));
			data.append(0x9F34, ISOUtils.hex2byte(verified ? "010002" : "010001"));
			tvr[2] |= verified ? 0 : 0x80;
		} else {
			data.append(0x9F34, ISOUtils.hex2byte("1F0302"));
		}
		long amount = Long.parseLong(ISOUtils.hexString(context.getValue(0x9F02)));
		byte[] floorLimit = TLVPackage.unpack(aids.get(held(aid, aids))).getValue(0x9F1B);
		long limit = qpboc ? card.balance : floorLimit == null ? 0 : Long.parseLong(ISOUtils.hexString(floorLimit), 16);
		tvr[0] |= held(aid.substring(0, 10), caKeys) == null ? 0x80 : 0;
		tvr[3] |= amount > limit ? 0x80 : 0;
		data.append(0x95, tvr);
		data.append(0x9F02, context.getValue(0x9F02));
		data.append(0x9F03, context.hasTag(0x9F03) ? context.getValue(0x9F03) : new byte[6]);
		data.append(0x9C, context.getValue(0x9C));
		Date now = new Date();
		data.append(0x9A, ISOUtils.hex2byte(new SimpleDateFormat("yyMMdd", Locale.US).format(now)));
		data.append(0x9F21, ISOUtils.hex2byte(new SimpleDateFormat("HHmmss", Locale.US).format(now)));
		byte[] unpredictable = new byte[4];
		RANDOM.nextBytes(unpredictable);
		data.append(0x9F37, unpredictable);
		data.append(0x9F41, ISOUtils.intToBCD(++sequence, 8, true));
		card.atc++;
		approved = Arrays.equals(tvr, new byte[5]);
		cryptogram(approved ? 0x40 : 0x80);
		if (!qpboc) {
			return answer(approved ? APPROVED : ONLINE, data);
		}
		card.balance -= approved ? amount : 0;
		data.append(0x9F5D, ISOUtils.intToBCD((int) card.balance, 12, true));
		byte[] reply = answer(approved ? APPROVED : ONLINE, data);
		finish(true);
		return reply;
	}

	/** The held AID the card's AID starts with, or the held CA key of a RID; null when none. */
	private static String held(String value, Map<String, byte[]> store) {
		for (String key : store.keySet()) {
			if (value.startsWith(key) || key.startsWith(value)) {
				return key;
			}
		}
		return null;
	}

	/** The card's data for the selected application: account, track 2 equivalent, profile, electronic cash. */
	private void readCard() {
		String pan = chip.pan.length() % 2 == 0 ? chip.pan : chip.pan + "F";
		String track2 = chip.pan + "D" + chip.expiry.substring(0, 4) + "2201" + chip.pan.substring(chip.pan.length() - 4);
		data.append(0x5A, ISOUtils.hex2byte(pan));
		data.append(0x57, ISOUtils.hex2byte(track2.length() % 2 == 0 ? track2 : track2 + "F"));
		data.append(0x5F24, ISOUtils.hex2byte(chip.expiry));
		data.append(0x5F34, new byte[] {0x01});
		data.append(0x4F, ISOUtils.hex2byte(aid));
		data.append(0x84, ISOUtils.hex2byte(aid));
		data.append(0x82, new byte[] {0x7C, 0x00});
		data.append(0x9F36, new byte[] {(byte) (chip.atc >> 8), (byte) chip.atc});
		data.append(0x9F79, ISOUtils.intToBCD((int) chip.balance, 12, true));
		for (int tag : new int[] {0x9F1A, 0x5F2A, 0x9F33, 0x9F35, 0x9F1E}) {
			if (params.hasTag(tag)) {
				data.append(tag, params.getValue(tag));
			}
		}
	}

	/** The card's cryptogram of the given kind (9F27: 80 ARQC, 40 TC, 00 AAC) over the transaction data. */
	private void cryptogram(int kind) throws Exception {
		data.append(0x9F36, new byte[] {(byte) (chip.atc >> 8), (byte) chip.atc});
		byte[] signed = new byte[0];
		for (int tag : new int[] {0x9F02, 0x9F03, 0x9F1A, 0x95, 0x5F2A, 0x9A, 0x9C, 0x9F37, 0x82, 0x9F36}) {
			signed = Terminal.concat(signed, data.hasTag(tag) ? data.getValue(tag) : new byte[0]);
		}
		byte[] padded = Arrays.copyOf(signed, (signed.length / 8 + 1) * 8);
		padded[signed.length] = (byte) 0x80;
		byte[] mac = TerminalKeys.crypt(Cipher.ENCRYPT_MODE, chip.key, padded, new byte[8]);
		data.append(0x9F26, Arrays.copyOfRange(mac, mac.length - 8, mac.length));
		data.append(0x9F27, new byte[] {(byte) kind});
		data.append(0x9F10, new byte[] {0x07, 0x01, 0x01, 0x03, (byte) kind, data.getValue(0x95)[0], data.getValue(0x95)[2]});
	}

	/** The issuer's answer to the online request: answer code 8A "00" approves, any other declines. */
	private synchronized byte[] secondIssuance(TLVPackage issuer) throws Exception {
		if (data == null || !data.hasTag(0x9F26) || approved) {
			throw new IllegalStateException("no online request");
		}
		byte[] code = issuer.getValue(0x8A);
		approved = code != null && "00".equals(new String(code, Charset.forName("US-ASCII")));
		data.append(0x8A, code == null ? new byte[] {'Z', '3'} : code);
		cryptogram(approved ? 0x40 : 0x00);
		return answer(approved ? APPROVED : DECLINED, data);
	}

	/** Ends the transaction; an approved one goes into the card's PBOC log. */
	private synchronized void finish(boolean confirmed) {
		if (data != null && approved && confirmed && data.hasTag(0x9F02)) {
			byte[] merchant = new byte[20];
			Arrays.fill(merchant, (byte) ' ');
			byte[] name = params.hasTag(0x9F4E) ? params.getValue(0x9F4E) : new byte[0];
			System.arraycopy(name, 0, merchant, 0, Math.min(20, name.length));
			chip.log.add(Terminal.concat(data.getValue(0x9A), data.getValue(0x9F21), data.getValue(0x9F02),
					data.getValue(0x9F03), data.getValue(0x9F1A), data.getValue(0x5F2A), merchant, data.getValue(0x9C),
					new byte[1]));
		}
		data = null;
	}

	/** The asked tags (4 bytes each) of the transaction being run. */
	private synchronized TLVPackage asked(byte[] tags) {
		TLVPackage found = new TLVPackage();
		for (int i = 0; data != null && i + 4 <= tags.length; i += 4) {
			int tag = (tags[i] & 0xFF) << 24 | (tags[i + 1] & 0xFF) << 16 | (tags[i + 2] & 0xFF) << 8 | tags[i + 3] & 0xFF;
			if (data.hasTag(tag)) {
				found.append(tag, data.getValue(tag));
			}
		}
		return found;
	}

	private static int number(TLVPackage context, int tag) {
		byte[] value = context.getValue(tag);
		return value == null || value.length == 0 ? -1 : value[value.length - 1] & 0xFF;
	}

	private static byte[] answer(int result, TLVPackage found) {
		found.append(0xDF75, new byte[] {(byte) result});
		return Terminal.ok(Terminal.var(found.pack()));
	}

	private static byte[][] one(byte[] reply) {
		return new byte[][] {reply};
	}
}
