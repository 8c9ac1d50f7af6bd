/*
 * Stand-in for the terminal's card readers (open the reader 0x2201, read the swiped card's tracks
 * encrypted 0x1B01 or in plain 0x1B02), a device that is not rebuilt here. It holds the card a test
 * swipes, whose PAN, expiry and service code it reads from track 2, and knows whether an IC card is
 * inserted or a contactless card held to it. An open
 * reader answers with the card that comes (a swipe made before it opened counts once), or with a
 * timeout once its seconds are over; a CANCEL on the K21 link or an abort ends it unanswered. The
 * link stays served while a reader waits. Encrypted tracks are 3DES (ECB, zero-padded) under the
 * data working key at the asked index, as hex text; the random sent with the read comes back as the
 * KSN (8 random bytes of the terminal's own when none is sent). Test code only.
 */
package standin;

import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FrameCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

public class TerminalCards {
	private static final byte[] OPEN = {0x22, 0x01};
	/** The stand-in's answer code for an open reader whose time ran out. */
	private static final String TIMED_OUT = "E2";
	/** Reading methods as bits, as the open-reader command gives them. */
	private static final int SWIPER = 0x01, ICCARD = 0x02, RFCARD = 0x04;

	/** The last swiped card's tracks 1 to 3; null before any swipe. */
	private String[] tracks;
	/** A swipe that no reader has reported yet. */
	private boolean swiped;
	private boolean inserted;
	private boolean tapped;
	/** The open reader; null when none waits. */
	private Object reading;

	TerminalCards(final Terminal terminal) {
		terminal.handle(0x2201, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				open(payload[0], (payload[1] & 0xFF) << 8 | (payload[2] & 0xFF), terminal.link.get());
				return null;
			}
		});
		// models, key index, key management, algorithm, option, the random
		terminal.handle(0x1B01, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				byte[] key = terminal.keys.workingKey(WorkingKeyType.DATAENCRYPT, payload[1]);
				if (key == null) {
					throw new IllegalStateException("no data key at " + payload[1]);
				}
				byte[] ksn = payload.length > 5 ? Terminal.varAt(payload, 5) : new byte[0];
				if (ksn.length == 0) {
					ksn = new byte[8];
					new SecureRandom().nextBytes(ksn);
				}
				return new byte[][] {read(payload[0], key, ksn)};
			}
		});
		terminal.handle(0x1B02, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) throws Exception {
				return new byte[][] {read(payload[0], null, new byte[0])};
			}
		});
	}

	/** Swipes a card; track 2 is "PAN=YYMM" followed by the service code and discretionary data. */
	public synchronized void swipe(String track1, String track2, String track3) {
		tracks = new String[] {track1, track2, track3};
		swiped = true;
		notifyAll();
	}

	/** Inserts an IC card; it stays in the slot. */
	public synchronized void insert() {
		inserted = true;
		notifyAll();
	}

	/** Holds a contactless card to the reader; it stays there. */
	synchronized void tap() {
		tapped = true;
		notifyAll();
	}

	/** A CANCEL on the link or an abort ends the open reader. */
	synchronized void cancel() {
		reading = null;
		notifyAll();
	}

	private synchronized void open(final int methods, final int seconds, final OutputStream out) {
		final Object read = new Object();
		reading = read;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] reply = await(read, methods, System.currentTimeMillis() + seconds * 1000L);
				try {
					if (reply != null) {
						out.write(FrameCodec.pack(OPEN, 0, reply));
						out.flush();
					}
				} catch (IOException e) {
					// the link was closed
				}
			}
		}, "TerminalCards");
		thread.setDaemon(true);
		thread.start();
	}

	/** The reader's answer once a card of its methods comes or its time is over; null if it was ended. */
	private synchronized byte[] await(Object read, int methods, long deadline) {
		long left;
		while (reading == read && !(inserted && (methods & ICCARD) != 0) && !(swiped && (methods & SWIPER) != 0)
				&& !(tapped && (methods & RFCARD) != 0) && (left = deadline - System.currentTimeMillis()) > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (reading != read) {
			return null;
		}
		reading = null;
		if (inserted && (methods & ICCARD) != 0) {
			return Terminal.ok(new byte[] {ICCARD});
		}
		if (tapped && (methods & RFCARD) != 0) {
			return Terminal.ok(new byte[] {RFCARD});
		}
		if (swiped && (methods & SWIPER) != 0) {
			swiped = false;
			return Terminal.ok(new byte[] {SWIPER});
		}
		return TIMED_OUT.getBytes();
	}

	/**
	 * The swiped card's asked tracks (bits 1, 2, 4), in plain or encrypted with the key, the KSN, then
	 * its PAN (also the account id the PIN entry takes), expiry and service code.
	 */
	private synchronized byte[] read(int asked, byte[] key, byte[] ksn) throws Exception {
		if (tracks == null) {
			return Terminal.ok(new byte[] {0x01, 0x00});
		}
		byte[][] fields = new byte[3][];
		int found = 0;
		for (int i = 0; i < 3; i++) {
			boolean give = (asked & 1 << i) != 0 && tracks[i] != null && tracks[i].length() > 0;
			byte[] track = give ? tracks[i].getBytes() : new byte[0];
			if (give && key != null) {
				track = ISOUtils.hexString(TerminalKeys.crypt(Cipher.ENCRYPT_MODE, key,
						Arrays.copyOf(track, (track.length + 7) / 8 * 8), null)).getBytes();
			}
			fields[i] = Terminal.var(track);
			found |= give ? 1 << i : 0;
		}
		String track2 = tracks[1];
		int separator = track2.indexOf('=');
		String pan = track2.substring(0, separator);
		return Terminal.ok(new byte[] {0x00, (byte) found}, fields[0], fields[1], fields[2],
				Terminal.var(ksn), Terminal.var(pan.getBytes()), Terminal.var(pan.getBytes()),
				track2.substring(separator + 1, separator + 8).getBytes());
	}
}
