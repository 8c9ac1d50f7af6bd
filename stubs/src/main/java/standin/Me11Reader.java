/*
 * Stand-in for the ME11 audio-jack card reader, a device that is not rebuilt here. It is plugged
 * in with a sticky HEADSET_PLUG broadcast, plays its frames (KSN on power-on, ACKs, card data) as
 * the microphone PCM that Robolectric's ShadowAudioRecord hands to the phone, paced to real time,
 * and hears the phone's RFSK commands through ShadowAudioTrack. The terminal's audio jack
 * (TerminalAudio) speaks the same modem through this class. Test code only.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.newland.mobjack_me11.inner.LormeZaReader;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Me11Reader implements ShadowAudioRecord.AudioRecordSource,
		ShadowAudioTrack.OnAudioDataWrittenListener {
	private static final int SAMPLE_RATE = 44100;
	/** Samples per half bit of the reader's Manchester signal. */
	private static final int HALF_BIT = 6;
	private static final short AMPLITUDE = 12000;

	private final LinkedList<short[]> pcm = new LinkedList<short[]>();
	private int pcmOffset;
	private final byte[] ksn;
	private final int version;
	private final boolean reader;
	private volatile boolean hearing = true;
	private String card;
	private final List<byte[]> commands = new ArrayList<byte[]>();

	Me11Reader(byte[] ksn, int version, boolean reader) {
		this.ksn = ksn;
		this.version = version;
		this.reader = reader;
	}

	/** Plugs a reader holding this 8-byte KSN and firmware version into the phone's jack. */
	public static Me11Reader plugIn(Context context, byte[] ksn, int version) {
		return attach(context, new Me11Reader(ksn, version, true));
	}

	/** Plugs a plain headset with a microphone: the jack is taken, but nothing answers. */
	public static Me11Reader plugHeadset(Context context) {
		return attach(context, new Me11Reader(null, 0, false));
	}

	static Me11Reader attach(Context context, Me11Reader device) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", 1).putExtra("microphone", 1));
		ShadowAudioRecord.setSource(device);
		ShadowAudioTrack.addAudioDataListener(device);
		return device;
	}

	public void unplug() {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
	}

	/** A card is swiped: its track data is the answer to the phone's next command. */
	public synchronized void swipe(String track) {
		card = track;
	}

	/** A reader that no longer hears the phone (a broken line) acknowledges nothing. */
	public void setHearing(boolean hearing) {
		this.hearing = hearing;
	}

	/** Payloads of the data commands heard so far, resends included. */
	public synchronized List<byte[]> commands() {
		return new ArrayList<byte[]>(commands);
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
		try {
			Thread.sleep(size * 1000L / SAMPLE_RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (pcm) {
			for (int i = 0; i < size; i++) {
				short[] head = pcm.peek();
				buffer[offset + i] = head == null ? 0 : head[pcmOffset++];
				if (head != null && pcmOffset == head.length) {
					pcm.poll();
					pcmOffset = 0;
				}
			}
		}
		return size;
	}

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
		byte[] frame = decodeRfsk(data);
		if (frame == null || !reader || !hearing) {
			return;
		}
		int length = (frame[1] & 0x0F) << 8 | (frame[2] & 0xFF);
		if (frame[3] == (byte) 0xF1) {
			// Power-on command: the reader answers with its version and KSN.
			byte[] answer = new byte[10];
			answer[0] = 0x3A;
			answer[1] = (byte) version;
			System.arraycopy(ksn, 0, answer, 2, 8);
			play(LormeZaReader.buildFrame(answer, (byte) 0));
		} else if (frame[3] == 0x11 && length > 1) {
			int flags = frame[1] & 0xF0;
			byte[] payload = new byte[length - 1];
			System.arraycopy(frame, 4, payload, 0, payload.length);
			synchronized (this) {
				commands.add(payload);
			}
			play(LormeZaReader.buildFrame(new byte[] {0x11}, (byte) (0x20 | flags & 0x10)));
			received(payload, (flags & 0x80) == 0);
		}
	}

	/** A data block was heard and acknowledged; last is false while more blocks follow. */
	void received(byte[] payload, boolean last) {
		String answer = takeCard();
		if (last && answer != null) {
			reply(answer.getBytes());
		}
	}

	/** Plays data as one data frame. */
	void reply(byte[] data) {
		play(LormeZaReader.buildFrame(Terminal.concat(new byte[] {0x11}, data), (byte) 0x40));
	}

	private synchronized String takeCard() {
		String taken = card;
		card = null;
		return taken;
	}

	/**
	 * Reads the first frame of an RFSK burst from the left channel: after the 0-bit preamble each
	 * bit is one low and one high half cycle, 10 frames for 0 and 7 for 1, least significant bit
	 * first. Returns null unless the frame's CRC holds.
	 */
	static byte[] decodeRfsk(byte[] stereo) {
		List<Integer> widths = new ArrayList<Integer>();
		int level = 0;
		int run = 0;
		for (int i = 0; i < stereo.length; i += 2) {
			int v = stereo[i] & 0xFF;
			int now = v > 150 ? 1 : v < 106 ? -1 : 0;
			if (now == level) {
				run++;
			} else {
				if (level != 0) {
					widths.add(run);
				}
				level = now;
				run = 1;
			}
		}
		int start = 0;
		while (start < widths.size() && widths.get(start) > 8) {
			start++;
		}
		if (start < 20) {
			return null;
		}
		List<Byte> bytes = new ArrayList<Byte>();
		int total = 5;
		for (int pos = start; pos + 15 < widths.size() && bytes.size() < total; pos += 16) {
			int b = 0;
			for (int bit = 0; bit < 8; bit++) {
				if (widths.get(pos + 2 * bit) <= 8) {
					b |= 1 << bit;
				}
			}
			bytes.add((byte) b);
			if (bytes.size() == 3) {
				total = (((bytes.get(1) & 0x0F) << 8) | (bytes.get(2) & 0xFF)) + 5;
			}
		}
		if (bytes.size() < total || total < 6) {
			return null;
		}
		byte[] frame = new byte[total];
		for (int i = 0; i < total; i++) {
			frame[i] = bytes.get(i);
		}
		byte[] payload = new byte[total - 5];
		System.arraycopy(frame, 3, payload, 0, payload.length);
		byte[] check = LormeZaReader.buildFrame(payload, frame[1]);
		return java.util.Arrays.equals(check, frame) ? frame : null;
	}

	/**
	 * Queues a frame as Manchester PCM after a short pause: 40 zero bits of preamble, each byte as
	 * 8 bits most significant first plus an even parity bit, 8 filler bits, then silence.
	 */
	private void play(byte[] frame) {
		List<Integer> bits = new ArrayList<Integer>();
		for (int i = 0; i < 40; i++) {
			bits.add(0);
		}
		for (byte b : frame) {
			int parity = 0;
			for (int i = 7; i >= 0; i--) {
				int bit = (b >> i) & 1;
				parity ^= bit;
				bits.add(bit);
			}
			bits.add(parity);
		}
		for (int i = 0; i < 8; i++) {
			bits.add(0);
		}
		int pause = SAMPLE_RATE * 3 / 10;
		short[] samples = new short[pause + bits.size() * 2 * HALF_BIT + SAMPLE_RATE / 2];
		int pos = pause;
		for (int bit : bits) {
			short first = (short) (bit == 1 ? AMPLITUDE : -AMPLITUDE);
			for (int i = 0; i < HALF_BIT; i++) {
				samples[pos++] = first;
			}
			for (int i = 0; i < HALF_BIT; i++) {
				samples[pos++] = (short) -first;
			}
		}
		synchronized (pcm) {
			pcm.add(samples);
		}
	}
}
