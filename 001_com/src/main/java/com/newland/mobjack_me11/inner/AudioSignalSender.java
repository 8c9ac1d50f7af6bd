/*
 * Turns byte packets into 8-bit unsigned stereo PCM square waves at 48000 Hz and plays them
 * through an AudioTrack on a worker thread. The constructor picks per-model settings and builds a
 * tone buffer and a startup buffer holding preamble periods and the framed command bytes in RFSK.
 * playLoop plays the startup buffer and then polls pendingBuffer, which queueData and queueCommand
 * fill from the caller's thread. Each queued buffer is sized by estimateBufferSize, written as
 * 200-period preambles followed by Manchester, FSK or RFSK sections, padded to its full length and
 * edge-smoothed. stop clears the volatile playing flag, and the loop's finally releases the track
 * and restores the music volume.
 */
package com.newland.mobjack_me11.inner;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encoding flags, the bass-boost switch and the BassBoost effect are static, so a setting made
 * through one instance, for example by setEncoding, applies to every instance.
 */
final class AudioSignalSender {
	/**
	 * Supplies the AudioManager, the isSupported switch that gates console output, and the error
	 * callbacks.
	 */
	private SwiperEventHandler host = null;
	/**
	 * Set by start; stop waits on it for up to one second.
	 */
	private Thread playerThread = null;
	/**
	 * Set true by the worker once setup succeeds and set false by stop; volatile so the loop sees
	 * stop's write.
	 */
	private volatile boolean playing = false;
	/**
	 * Held by the worker around each track rebuild or write.
	 */
	private Lock trackLock = new ReentrantLock();

	private AudioManager audioManager = null;
	private AudioTrack audioTrack = null;
	/**
	 * Built once in the constructor and written once at the start of each playLoop, before polling
	 * begins.
	 */
	private byte[] preambleBuffer = null;
	/**
	 * Handoff slot: the queue methods store a finished buffer here and the worker plays it and
	 * sets the slot back to null. A buffer stored before the worker takes the previous one
	 * replaces it.
	 */
	private volatile byte[] pendingBuffer = null;
	/**
	 * 20000 frames (40000 bytes) of square wave, written on idle polls when toneFill is set.
	 */
	private byte[] toneBuffer = null;
	/**
	 * Payload framed into the startup buffer; the constructor swaps in other values for one device
	 * model.
	 */
	private byte[] commandBytes = {(byte) 0xF1, 0x00 };

	private int state = 0;

	/**
	 * With the defaults 0, 0, 1, queueData sends RFSK only; setEncoding changes all three.
	 */
	private static int manchFlag = 0;
	private static int fskFlag = 0;
	private static int rfskFlag = 1;
	/**
	 * When true, the tone, preamble and trailer writers give the right channel the same level as
	 * the left instead of the opposite one.
	 */
	private static boolean invertPolarity = false;
	/**
	 * Steps below the stream maximum used during playback; 1 for one device model, otherwise 0,
	 * meaning full volume.
	 */
	private static int volumeReduction = 0;
	private static boolean bassBoostEnabled = false;
	/**
	 * Chooses what fills spare buffer space and idle polls: square-wave periods when true, 0x80
	 * (silence, the midpoint of unsigned 8-bit PCM) when false.
	 */
	private static boolean toneFill = false;
	/**
	 * Set after the worker writes queued data; while set, the next poll runs its five checks
	 * without sleeping.
	 */
	private static boolean dataSent = false;
	private static BassBoost bassBoost;

	private int maxVolume;
	private int savedVolume;
	/**
	 * AudioTrack minimum buffer doubled and raised to at least 80000 bytes; sizes the first track
	 * and is the floor for every queued buffer.
	 */
	private int bufferSize;

	public AudioSignalSender(SwiperEventHandler host) {
		this.host = host;
		final String _model = Build.MODEL;

		// Setup based on Device Model
		if (Build.MODEL.equalsIgnoreCase("HUAWEI T8951")) {
			// Set before prepareFrames, because buildPreamble frames commandBytes into the startup
			// buffer.
			commandBytes[0] = 0x3D;
			commandBytes[1] = 0x01;

			// The fskFlag argument only enlarges the size estimate, since buildPreamble writes no
			// FSK section. For the 7-byte frame the estimate is at most 7360 + 7730 + 8010 = 23100
			// bytes, below the 80000-byte floor of bufferSize, so preambleBuffer becomes
			// ((bufferSize / 20) + 1) * 20 bytes in both branches.
			prepareFrames(0, 1, 1);
		} else
			prepareFrames(0, 0, 1);

		audioManager = host.getAudioManager();
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Read again by lowerVolume when playback begins; restoreVolume writes it back afterwards.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (_model.equalsIgnoreCase("MI 2") || _model.equalsIgnoreCase("MI 2S")
				|| _model.equalsIgnoreCase("MI 2A")
				|| _model.equalsIgnoreCase("ZTE V988")
				|| _model.equalsIgnoreCase("MOTOROLA XT910")
				|| _model.equalsIgnoreCase("HUAWEI P6-U06")
				|| _model.equalsIgnoreCase("HUAWEI MT1-U06")
				|| _model.equalsIgnoreCase("HUAWEI MT1-T00")
				|| _model.equalsIgnoreCase("HUAWEI G520-5000")
				|| _model.equalsIgnoreCase("HUAWEI D2-2010")
				|| _model.equalsIgnoreCase("HTC Z560E")
				|| _model.equalsIgnoreCase("HTC X920E")
				|| _model.equalsIgnoreCase("HTC T329T")
				|| _model.equalsIgnoreCase("HTC T329D")
				|| _model.equalsIgnoreCase("HTC T328W")
				|| _model.equalsIgnoreCase("HTC T327W")
				|| _model.equalsIgnoreCase("HTC T327T")
				|| _model.equalsIgnoreCase("HTC T327D")
				|| _model.equalsIgnoreCase("HTC T320E")
				|| _model.equalsIgnoreCase("HTC S710D")
				|| _model.equalsIgnoreCase("HTC T528T")
				|| _model.equalsIgnoreCase("HTC 606W"))
		{
			// Nothing shown resets this static flag, so later instances keep it.
			bassBoostEnabled = true;
		} else if (_model.equalsIgnoreCase("GT-I9152")) {
			volumeReduction = 1;
		}
	}

	private void mute() {
		// Flags 0: the volume changes without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	private void lowerVolume(int reduction_) {
		// Both values are read again so restoreVolume returns to the volume in effect just before
		// this playback; a reduction of 0 puts the stream at its maximum.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume
				- reduction_, 0);
	}

	private void restoreVolume() {
		// Writes only when the volume differs, for example after stop's mute set it to 0.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != savedVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					savedVolume, 0);
		}
	}

	/**
	 * Runs on the worker thread until stop clears playing or a write returns an AudioTrack error
	 * code. Setup releases any previous track and its BassBoost before creating a new one, so the
	 * method can run again on the same instance.
	 */
	final void playLoop() {
		try {

			if (null != audioTrack) {
				if (bassBoostEnabled) {
					if (null != bassBoost) {
						bassBoost.release();
						bassBoost = null;
					}
				}
				audioTrack.stop();
				audioTrack.release();
			}

			// bufferSize is in bytes and each frame is two bytes, so 80000 bytes is 40000 frames,
			// about 0.83 s at 48000 Hz.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					48000, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
			lowerVolume(volumeReduction);

			if (bassBoostEnabled) {
				try {
					// Priority 0 on this track's session; 1000 is the top of the effect's 0 to
					// 1000 strength range. Any failure is ignored, and playback continues without
					// the effect.
					bassBoost = new BassBoost(0, audioTrack.getAudioSessionId());
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception e) {
					/* ignore */}
			}
			audioTrack.play();
			// In stream mode this write blocks until the whole startup buffer has been handed to
			// the track.
			audioTrack.write(preambleBuffer, 0, preambleBuffer.length);
			audioTrack.flush();

		} catch (Exception e) {
			// Stack trace printed only when host.isSupported() is true.
			if (host.isSupported()) {
				e.printStackTrace();
			}
			// The loop's finally is not reached from here, so the track and volume are undone now.
			if (audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
			}
			restoreVolume();
			host.notifyError(ErrorCode.audioTrackInitError);
			return;
		}
		// Set only after setup succeeds; isPlaying and stop depend on it.
		playing = true;
		try {
			while (playing) {
				try {
					// Test for audio data.
					int j = 0;
					// At most five checks with 40 ms sleeps between them unless the last pass sent
					// data, so an idle pass waits up to 200 ms before writing tones. The return
					// inside still runs the finally below.
					for (; j < 5; j++) {
						if (!playing)
							return;
						else if (pendingBuffer != null)
							break;
						else if (!dataSent)
							Thread.sleep(40);
					}
					// Stays -1 when nothing is written, which matches neither error code tested
					// after the write.
					int samples = -1;
					trackLock.lock();

					try {
						// If there is data, send it. Or send tones.
						if (pendingBuffer != null) {
							// The effect is bound to the old track's session, so it is released
							// here and attached again to the new track, which is sized exactly to
							// the queued buffer for one blocking write.
							if (bassBoostEnabled) {
								if (null != bassBoost) {
									bassBoost.release();
									bassBoost = null;
								}
							}
							audioTrack.release();
							audioTrack = new AudioTrack(
									AudioManager.STREAM_MUSIC,
									48000,
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_8BIT, pendingBuffer.length,
									AudioTrack.MODE_STREAM);
							if (bassBoostEnabled) {
								try {
									bassBoost = new BassBoost(0,
											audioTrack.getAudioSessionId());
									bassBoost.setStrength((short) 1000);
									bassBoost.setEnabled(true);
								} catch (Exception e) {
									/* ignore */}
							}
							audioTrack.play();
							samples = audioTrack.write(pendingBuffer, 0,
									pendingBuffer.length);
							audioTrack.flush();
							// Clearing the slot sends the next poll back to tone filling.
							pendingBuffer = null;
							dataSent = true;
						} else {
							// With toneFill false, idle polls write no samples.
							if (toneFill) {
								samples = audioTrack.write(toneBuffer, 0,
										toneBuffer.length);
								audioTrack.flush();
							}
							// Lets the next poll sleep between its checks again.
							dataSent = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					trackLock.unlock();
					// Check for errors and exit.
					if (samples == AudioTrack.ERROR_INVALID_OPERATION
							|| samples == AudioTrack.ERROR_BAD_VALUE) {
						// The return runs the finally, which releases the track and restores the
						// volume.
						host.notifyError(ErrorCode.audioTrackError);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reached on every exit after setup: stop, an error code, or an exception escaping the
			// loop.
			try {
				if (bassBoostEnabled) {
					if (null != bassBoost) {
						bassBoost.release();
						bassBoost = null;
					}
				}
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					audioTrack.pause();
				}
				audioTrack.release();
			} catch (Exception e) {
				System.err.println("unexcept audiotrack status!");
				e.printStackTrace();
			}
			// Nulled so a later playLoop finds no old track to release.
			audioTrack = null;

			// Undoes both lowerVolume and stop's mute.
			restoreVolume();
		}
	}

	public void start() {
		// Checks only the playing flag, which the worker sets after its setup completes.
		if (isPlaying())
			return;
		// The thread runs a WorkerTask built from this sender, at maximum priority.
		playerThread = new Thread(new WorkerTask(this));
		playerThread.setPriority(Thread.MAX_PRIORITY);
		playerThread.start();
	}

	public void stop() {
		// Serialises concurrent stop calls. Muting comes before clearing playing, and the worker's
		// finally restores the saved volume after the loop ends; the join gives it up to one
		// second.
		synchronized (this) {
			try {
				if (bassBoostEnabled) {
					if (null != bassBoost) {
						bassBoost.release();
					}
				}
				if (playing) {
					mute();
					playing = false;
					try {
						if (playerThread.isAlive())
							playerThread.join(1000);
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	private void prepareFrames(int manchFlag_, int fskFlag_, int rfskFlag_) {
		// buildToneBuffer must run first, because buildPreamble raises bufferSize to twice
		// toneBuffer.length.
		buildToneBuffer();
		buildPreamble(manchFlag_, fskFlag_, rfskFlag_);
	}

	private void buildToneBuffer() {
		// Example: frames 0 to 4 round to 0, frames 5 to 14 to 1 and frames 15 to 24 to 2. After a
		// 5-frame first half, each level lasts 10 frames, giving a 20-frame period, 2400 Hz at
		// 48000 Hz.
		final int RICHNESS = 10; // Number of samples per symbol.
		// 20000 frames, about 0.42 s of audio.
		int numSamples = (int) Math.round(1000.0 * RICHNESS * 2.0);
		toneBuffer = new byte[numSamples << 1];
		for (int i = 0; i < numSamples; ++i) {
			int index = i << 1;
			if (((int) Math.round((double) i / RICHNESS)) % 2 == 0) {
				toneBuffer[index] = 0;
				toneBuffer[index + 1] = invertPolarity ? 0 : (byte) -1;
			} else {
				toneBuffer[index] = (byte) -1;
				toneBuffer[index + 1] = invertPolarity ? (byte) -1 : 0;
			}
		}
		smoothSamples(toneBuffer);
	}

	private byte[] framePacket(byte[] bytes) {
		byte[] frame = null;
		{
			// Layout: 0xA5, 0x60 ORed with the top four bits of the 12-bit payload length, the low
			// length byte, the payload, a Crc8 byte, then 0x5A. Lengths over 4095 lose their high
			// bits. Example: the two-byte commandBytes give a 7-byte frame beginning A5 60 02 F1
			// 00.
			frame = new byte[5 + bytes.length];
			frame[0] = (byte) 0xA5;

			// Length
			frame[1] = (byte) (0x60 | ((bytes.length >> 8) & 0x0F));
			frame[2] = (byte) (bytes.length & 0xFF);
			System.arraycopy(bytes, 0, frame, 3, bytes.length);

			// CRC
			frame[frame.length - 2] = Crc8.crc8(frame, 1, frame.length - 2);
			frame[frame.length - 1] = (byte) 0x5A;
		}
		if (host.isSupported()) {
			System.out.println("Sending:");
			for (int i = 0; i < frame.length; i++) {
				System.out.printf("%02X", frame[i]);
			}
			System.out.println();
		}
		return frame;
	}

	private void buildPreamble(int manchFlag_, int fskFlag_, int rfskFlag_) {
		byte[] buffer0 = null;
		byte[] frame = framePacket(commandBytes);

		// Determine the size of the audiotrack buffer to be filled.
		bufferSize = AudioTrack
				.getMinBufferSize(48000,
						AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
		// Doubled, then raised to at least 80000 bytes, twice the 40000-byte toneBuffer.
		bufferSize <<= 1;

		if (bufferSize < toneBuffer.length * 2)
			bufferSize = toneBuffer.length * 2;

		// Make audiotrack buffer at least as large as the audiotrack minimum.
		int estimatedBufferSize = estimateBufferSize(frame, manchFlag_,
				fskFlag_, rfskFlag_) + (8000) + 10;
		if (estimatedBufferSize < bufferSize)
			estimatedBufferSize = ((bufferSize / 20) + 1) * 20;
		preambleBuffer = new byte[estimatedBufferSize];

		int index = 0;
		// Same pattern as writePreamble, but with a bounds check on each frame. Each period is 10
		// frames at one level and 10 at the other. The first two periods use 64 and -64 (0x40 and
		// 0xC0, 64 either side of 0x80); the rest swing fully between 0x00 and 0xFF.
		for (int j = 0; j < 200; j++)
			if (index < preambleBuffer.length) {
				for (int i = 0; i < 10; i++)
					if (index < preambleBuffer.length) {
						if (j < 2) {
							// Left Channel
							preambleBuffer[index++] = 64;
							// Right Channel
							preambleBuffer[index++] = invertPolarity ? 64
									: (byte) -64;
						} else {
							preambleBuffer[index++] = 0;
							preambleBuffer[index++] = invertPolarity ? 0
									: (byte) -1;
						}
					}
				for (int i = 0; i < 10; i++)
					if (index < preambleBuffer.length) {
						if (j < 2) {
							// Left Channel
							preambleBuffer[index++] = (byte) -64;
							// Right Channel
							preambleBuffer[index++] = invertPolarity ? (byte) -64
									: 64;
						} else {
							preambleBuffer[index++] = (byte) -1;
							preambleBuffer[index++] = invertPolarity ? (byte) -1
									: 0;
						}
					}
			}

		// At most 56 * 40 + 5120 = 7360 bytes for the 7-byte frame, which fits after the 8000-byte
		// preamble in a buffer of at least 80020 bytes.
		index = writeTrailer(frame, preambleBuffer, index);
		if (toneFill) {
			while (index < preambleBuffer.length) {
				for (int i = 0; i < 10 && index < preambleBuffer.length; i++) {
					// Left Channel
					preambleBuffer[index++] = 0;
					// Right Channel
					preambleBuffer[index++] = invertPolarity ? 0 : (byte) -1;
				}
				for (int i = 0; i < 10 && index < preambleBuffer.length; i++) {
					// Left Channel
					preambleBuffer[index++] = (byte) -1;
					// Right Channel
					preambleBuffer[index++] = invertPolarity ? (byte) -1 : 0;
				}
			}
		} else {
			while (index < preambleBuffer.length)
				preambleBuffer[index++] = (byte) 0x80;
		}
		// Runs last, after all levels are in place.
		smoothSamples(preambleBuffer);
	}

	public void setEncoding(int manchFlag_, int fskFlag_, int rfskFlag_) {
		// Read by queueData and encodePacket; preambleBuffer is not rebuilt, and queueCommand does
		// not use these flags. Values outside 1 to 4 disable Manchester or FSK, and any nonzero
		// rfskFlag enables RFSK.
		manchFlag = manchFlag_;
		fskFlag = fskFlag_;
		rfskFlag = rfskFlag_;

		if (host.isSupported())
		{
			System.out.println("CMD_MANCH_FLAG = " + manchFlag
					+ " CMD_FSK_FLAG = " + fskFlag + " CMD_RFSK_FLAG = "
					+ rfskFlag);
		}
	}

	private int estimateBufferSize(byte[] frame, int manchFlag_, int fskFlag_,
			int rfskFlag_) {
		// Each term equals the bytes its encoder writes, plus 10 for Manchester and FSK. A
		// writeSymbol symbol is 10 bytes, and 400 is the ten closing tone periods. Flags 3 and 4
		// count two copies. The 200-period preamble before each section is not counted; callers
		// add 8000.
		int bufferSize_ = 0;

		// Handle Manchester
		if ((manchFlag_ == 1) || (manchFlag_ == 2))
		{
			// toManchester gives 2L + 5 bytes of 16 symbols each (start, 8 data, parity, 6 stop),
			// plus 16 leading symbols. For L = 7: (16 + 19 * 16) * 10 + 400 = 3600, plus 10.
			bufferSize_ += (((((16 + (((frame.length * 2) + 5) * 16)) * 2) * 5) + (400)) + 10);
		} else if ((manchFlag_ == 3) || (manchFlag_ == 4))
		{
			bufferSize_ += (((((16 + (((frame.length * 2) + 5) * 16)) * 2) * 5) + (400)) * 2) + 10;
		}

		// Handle FSK
		if ((fskFlag_ == 1) || (fskFlag_ == 2))
		{
			// Every data bit takes 120 bytes, 12 symbols' worth, whatever its value; the fixed
			// patterns and the 120-byte silence come to 60 symbols' worth. For L = 7: (672 + 60) *
			// 10 + 400 = 7720, plus 10.
			bufferSize_ += ((((frame.length * 8 * 12) + 60) * 2) * 5) + (400) + 10;
		} else if ((fskFlag_ == 3) || (fskFlag_ == 4))
		{
			bufferSize_ += ((((((frame.length * 8 * 12)) + 60) * 2) * 5) + (400)) * 2;
			bufferSize_ += 10;
		}

		// Handle RFSK: 20 bytes per half cycle for a 0 bit, 14 for a 1 bit
		int ones = 0;
		int zeros = 0;
		// Example: 0xA5 has four ones and four zeros, so it takes 4 * 28 + 4 * 40 = 272 bytes;
		// 5120 covers writeTrailer's 128 idle periods.
		if (rfskFlag_ != 0)
		{
			for (int i = 0; i < frame.length; i++)
				for (int v = 0; v < 8; v++)
				{
					if (((frame[i] >> v) & 0x01) != 0)
					{
						ones++;
					} else
					{
						zeros++;
					}
				}
			bufferSize_ += 2 * ((20 * zeros) + (14 * ones));
			bufferSize_ += 5120;
		}

		return bufferSize_;
	}

	// Queue up the string bytes to be sent out at the next symbol.
	public int queueData(byte[] packet) {
		byte[] buffer = null;
		{
			// The packet is encoded as given, without framePacket, using the static flags. With
			// the default RFSK-only flags and a short packet, the estimate stays below bufferSize,
			// so the buffer becomes ((bufferSize / 20) + 1) * 20 bytes.
			int estimatedBufferSize = estimateBufferSize(packet, manchFlag,
					fskFlag, rfskFlag);

			// Room for one 200-period preamble.
			estimatedBufferSize += (8000);
			if (estimatedBufferSize < bufferSize)
				estimatedBufferSize = ((bufferSize / 20) + 1) * 20;
			buffer = new byte[estimatedBufferSize];

			// Encoding Set Up
			encodePacket(packet, buffer, 0);
		}

		smoothSamples(buffer);
		// Assigned only after smoothing, so the worker never picks up a partly built buffer.
		pendingBuffer = buffer;
		// The allocated length, fill included, not the encoded length.
		return buffer.length;
	}

	// Frames a command and queues it, either RFSK only or as four encoded copies
	public void queueCommand(byte[] bytes, boolean isFsk) {
		// Needs at least two bytes. Byte 1 is rewritten for each variant, and the caller's array
		// keeps the last value: cmd | 0x40 on the FSK path, cmd | 0x10 otherwise.
		final int packetNumber = 200;
		byte[] buffer = null;
		int index;

		byte cmd = bytes[1];
		{
			// One frame with 0x40 ORed into byte 1, sent after the preamble as RFSK only.
			if (isFsk) {
				bytes[1] = (byte) (cmd | 0x40);
				byte[] frame = framePacket(bytes);
				int estimatedBufferSize = estimateBufferSize(frame, 0, 0, 1);
				estimatedBufferSize += (8000);
				if (estimatedBufferSize < bufferSize)
					estimatedBufferSize = ((bufferSize / 20) + 1) * 20;
				buffer = new byte[estimatedBufferSize];
				// Encoding Set Up
				index = writePreamble(buffer, 0, packetNumber);
				index = writeTrailer(frame, buffer, index);
			} else {
				// Four frames: byte 1 with 0x30 ORed in, 0x20 ORed in, bits 0x30 cleared, and 0x10
				// ORed in. Each is sized with the single-copy estimate of the encoding that writes
				// it below.
				bytes[1] = (byte) (cmd | 0x30);
				byte[] frame1 = framePacket(bytes);
				int bufferSize1 = 0;
				bufferSize1 += estimateBufferSize(frame1, 0, 0x02, 0);

				bytes[1] = (byte) (cmd | 0x20);
				byte[] frame2 = framePacket(bytes);
				int bufferSize2 = bufferSize1;
				bufferSize2 += estimateBufferSize(frame2, 0, 0x01, 0);

				bytes[1] = (byte) (cmd & ~0x30);
				byte[] frame3 = framePacket(bytes);
				int bufferSize3 = bufferSize2;
				bufferSize3 += estimateBufferSize(frame3, 0x01, 0, 0);

				bytes[1] = (byte) (cmd | 0x10);
				byte[] frame4 = framePacket(bytes);
				int bufferSize4 = bufferSize3;
				bufferSize4 += estimateBufferSize(frame4, 0x02, 0, 0);

				bufferSize4 += (8000);
				if (bufferSize4 < bufferSize)
					bufferSize4 = ((bufferSize / 20) + 1) * 20;
				buffer = new byte[bufferSize4];

				// One preamble covered by the 8000 added above, then FSK, FSK with concurrent set,
				// Manchester with concurrent set, and Manchester. encodeFsk skips a frame when the
				// remaining space is not larger than that frame's size.
				index = writePreamble(buffer, 0, packetNumber);
				index = encodeFsk(frame1, buffer, index, true, false, invertPolarity);
				index = encodeFsk(frame2, buffer, index, true, true, invertPolarity);
				index = encodeFsk(frame3, buffer, index, false, true, invertPolarity);
				index = encodeFsk(frame4, buffer, index, false, false, invertPolarity);
			}

			// Pads to the end of the buffer, as in buildPreamble.
			if (toneFill) {
				while (index < buffer.length) {
					for (int i = 0; i < 10 && index < buffer.length; i++) {
						// Left Channel
						buffer[index++] = 0;
						// Right Channel
						buffer[index++] = invertPolarity ? 0 : (byte) -1;
					}
					for (int i = 0; i < 10 && index < buffer.length; i++) {
						// Left Channel
						buffer[index++] = (byte) -1;
						// Right Channel
						buffer[index++] = invertPolarity ? (byte) -1 : 0;
					}
				}
			} else {
				while (index < buffer.length)
					buffer[index++] = (byte) 0x80;
			}
		}
		smoothSamples(buffer);
		pendingBuffer = buffer;
	}

	// bits: raw packet bytes, encoded with the selected flags
	// buffer: already allocated stuff
	private void encodePacket(byte[] bits, byte[] buffer, int index) {
		// 200 periods, 8000 bytes, before each enabled section.
		int packetNumber = 200;
		int pos = index;

		{
			// Manchester section first, then FSK, then RFSK, each with its own preamble. Flag 1
			// writes one copy with concurrent true and flag 2 one with concurrent false; 3 writes
			// both copies true then false, and 4 writes false then true.
			if (manchFlag == 1) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, false, true, invertPolarity);
			} else if (manchFlag == 2) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, false, false, invertPolarity);
			} else if (manchFlag == 3) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, false, true, invertPolarity);
				pos = encodeFsk(bits, buffer, pos, false, false, invertPolarity);
			} else if (manchFlag == 4) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, false, false, invertPolarity);
				pos = encodeFsk(bits, buffer, pos, false, true, invertPolarity);
			}
			if (fskFlag == 1) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, true, true, invertPolarity);
			} else if (fskFlag == 2) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, true, false, invertPolarity);
			} else if (fskFlag == 3) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, true, true, invertPolarity);
				pos = encodeFsk(bits, buffer, pos, true, false, invertPolarity);
			} else if (fskFlag == 4) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = encodeFsk(bits, buffer, pos, true, false, invertPolarity);
				pos = encodeFsk(bits, buffer, pos, true, true, invertPolarity);
			}
			if (rfskFlag != 0) {
				pos = writePreamble(buffer, pos, packetNumber);
				pos = writeTrailer(bits, buffer, pos);
			}

		}

		// Pads from the end of the last section to the end of the buffer.
		if (toneFill) {
			while (pos < buffer.length) {
				for (int i = 0; i < 10 && pos < buffer.length; i++) {
					// Left Channel
					buffer[pos++] = 0;
					// Right Channel
					buffer[pos++] = invertPolarity ? 0 : (byte) -1;
				}
				for (int i = 0; i < 10 && pos < buffer.length; i++) {
					// Left Channel
					buffer[pos++] = (byte) -1;
					// Right Channel
					buffer[pos++] = invertPolarity ? (byte) -1 : 0;
				}
			}
		} else {
			while (pos < buffer.length)
				buffer[pos++] = (byte) 0x80;
		}
	}

	// Construct Preamble
	private int writePreamble(byte[] buffer, int index, int numOfTones) {
		// No bounds check: the caller must leave 40 * numOfTones bytes, 8000 for 200. Returns the
		// index after the last period.
		int pos = index;
		for (int j = 0; j < numOfTones; j++) {
			for (int i = 0; i < 10; i++) {
				if (j < 2) {
					// Left Channel
					buffer[pos++] = 64;
					// Right Channel
					buffer[pos++] = invertPolarity ? 64 : (byte) -64;
				} else {
					buffer[pos++] = 0;
					buffer[pos++] = invertPolarity ? 0 : (byte) -1;
				}
			}
			for (int i = 0; i < 10; i++) {
				if (j < 2) {
					// Left Channel
					buffer[pos++] = (byte) -64;
					// Right Channel
					buffer[pos++] = invertPolarity ? (byte) -64 : 64;
				} else {
					buffer[pos++] = (byte) -1;
					buffer[pos++] = invertPolarity ? (byte) -1 : 0;
				}
			}
		}
		return pos;
	}

	// Manchester (isAsync false) or FSK (isAsync true) encoding of a frame
	private int encodeFsk(byte[] bits, byte[] buffer, int index,
			boolean isAsync, boolean concurrent, boolean invert) {
		// concurrent becomes writeSymbol's stereo argument and encodeBytes' concurrent; invert
		// becomes writeSymbol's stereoInversion and encodeBytes' inPhase. Returns the index after
		// the section, or the unchanged index when bits is null or space is short.
		int pos = index;

		// Ensure a correct array is passed in.
		if (bits == null)
			return pos;

		// Dealing with Manchester
		if (!isAsync) {
			byte[] manchester = toManchester(bits);

			int estimatedBufferSize_ = (((16 + (((bits.length * 2) + 5) * 16)) * 2) * 5 + 400);

			// The estimate above equals the bytes this branch writes, 3600 for 7 input bytes.
			// Unless strictly more remains, the shortfall is printed and nothing is written.
			if ((buffer.length - pos) <= estimatedBufferSize_)
			{
				System.out
						.println("*************************"
								+ (estimatedBufferSize_ - buffer.length + pos));

				return pos;
			}

			// Preamble
			for (int i = 0; i < 16; i++)
				pos += writeSymbol(buffer, pos, 1, concurrent, invert);
			// Each Manchester byte takes 16 symbols, with data bits LSB first.
			for (int j = 0; j < manchester.length; j++) {
				// Start bit
				pos += writeSymbol(buffer, pos, 0, concurrent, invert);

				int parity = 0;
				// Data bits
				for (int i = 0x01; i <= 0x80; i *= 2) {
					int bit = manchester[j] & i;
					if (bit != 0) {
						bit = 1;
						parity++;
					} else {
						bit = 0;
					}
					pos += writeSymbol(buffer, pos, bit, concurrent, invert);
				}
				// Parity
				if ((parity % 2) == 0) {
					pos += writeSymbol(buffer, pos, 0, concurrent, invert);
				} else {
					pos += writeSymbol(buffer, pos, 1, concurrent, invert);
				}

				// End Bits
				for (int i = 0; i < 6; i++) {
					pos += writeSymbol(buffer, pos, 1, concurrent, invert);
				}
			}
			// Ten closing periods, 400 bytes, stopping at the buffer end.
			for (int i = 0; i < 10 && pos < buffer.length; i++) {
				for (int j = 0; j < 10 && pos < buffer.length; j++) {
					// Left Channel
					buffer[pos++] = 0;
					// Right Channel
					buffer[pos++] = invert ? 0 : (byte) -1;
				}
				for (int j = 0; j < 10 && pos < buffer.length; j++) {
					// Left Channel
					buffer[pos++] = (byte) -1;
					// Right Channel
					buffer[pos++] = invert ? (byte) -1 : 0;
				}
			}
		}

		// Dealing with FSK
		else {
			int estimatedBufferSize_ = ((bits.length * 8 * 12) + 60) * 2 * 5
					+ 400;

			// As in the Manchester branch, the section is written only if strictly more than its
			// exact size remains.
			if ((buffer.length - pos) <= estimatedBufferSize_)
			{
				System.out
						.println("***************************"
								+ (((bits.length * 8 * 12) + 108) * 2 * 5 + 400 - buffer.length + pos));
				return pos;
			}
			// Preamble: 1, 1, 1, 0, 0, 0, 1, 1, 1
			for (int i = 0; i < 3; i++)
				pos += writeSymbol(buffer, pos, 1, concurrent, invert);
			for (int i = 0; i < 3; i++)
				pos += writeSymbol(buffer, pos, 0, concurrent, invert);
			for (int i = 0; i < 3; i++)
				pos += writeSymbol(buffer, pos, 1, concurrent, invert);

			// Silence on both channels
			for (int i = 0; i < 12; i++)
				for (int j = 0; j < 10;) {
					// Left Channel
					buffer[pos++] = (byte) 0x80;
					// Right Channel
					buffer[pos++] = (byte) 0x80;
					// Steps by 2, so each of the 12 outer passes writes 5 frames of 0x80: 120
					// bytes of silence in all, the size of 12 symbols.
					j += 2;
				}

			for (int i = 0; i < 3; i++)
				pos += writeSymbol(buffer, pos, 1, concurrent, invert);

			// Leading pattern: 0, 0, 0, 1, 1, 1 (x4)
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++)
					pos += writeSymbol(buffer, pos, 0, concurrent, invert);
				for (int j = 0; j < 3; j++)
					pos += writeSymbol(buffer, pos, 1, concurrent, invert);
			}

			// Data bits MSB first, 120 bytes per bit.
			pos = encodeBytes(bits, buffer, pos, concurrent, invert);

			// Trailing pattern: 0, 0, 0, 1, 1, 1 (x2)
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 3; j++)
					pos += writeSymbol(buffer, pos, 0, concurrent, invert);
				for (int j = 0; j < 3; j++)
					pos += writeSymbol(buffer, pos, 1, concurrent, invert);
			}

			for (int i = 0; i < 10 && pos < buffer.length; i++) {// end
				for (int j = 0; j < 10 && pos < buffer.length; j++) {
					// Left Channel
					buffer[pos++] = 0;
					// Right Channel
					buffer[pos++] = invert ? 0 : (byte) -1;
				}
				for (int j = 0; j < 10 && pos < buffer.length; j++) {
					// Left Channel
					buffer[pos++] = (byte) -1;
					// Right Channel
					buffer[pos++] = invert ? (byte) -1 : 0;
				}
			}
		}

		return pos;
	}

	// RFSK encoding of the data followed by idle tones.
	private int writeTrailer(byte[] bits, byte[] buffer, int index) {
		// Bits go LSB first as writeBitCell cells with isAsync true, followed by 128 idle periods
		// (5120 bytes). No space checks: the buffer must hold the RFSK amount from
		// estimateBufferSize.
		int pos = index;
		// Ensure a correct array is passed in.
		if (bits == null)
			return pos;

		for (int j = 0; j < bits.length; j++)
			for (int i = 0; i < 8; i++)
				if (((bits[j] >> i) & 0x01) != 0) // start with LSB
					pos += writeBitCell(buffer, pos, 1, true, invertPolarity);
				else
					pos += writeBitCell(buffer, pos, 0, true, invertPolarity);
		for (int j = 0; j < 128; j++) {
			for (int i = 0; i < 10; i++) {
				// Left Channel
				buffer[pos++] = 0;
				// Right Channel
				buffer[pos++] = invertPolarity ? 0 : (byte) -1;
			}
			for (int i = 0; i < 10; i++) {
				// Left Channel
				buffer[pos++] = (byte) -1;
				// Right Channel
				buffer[pos++] = invertPolarity ? (byte) -1 : 0;
			}
		}

		return pos;
	}

	/**
	 * Output is 2 * data.length + 5 bytes: two 0xBD leader bytes, three zero bytes, then two bytes
	 * per input byte, high nibble first. Each bit becomes a bit pair, 1 as 10 and 0 as 01; for
	 * example, 0xA5 gives 0x99 then 0x66.
	 */
	private byte[] toManchester(byte[] data) {
		byte[] manchData = new byte[(2 * data.length) + 5];
		// Leader bytes 0xBD
		for (int i = 0; i < 2; i++)
			manchData[i] = (byte) 0xBD;

		for (int i = 0; i < data.length; i++) {

			int mask = 0x00;

			// Make first Manchester byte
			if ((data[i] & 0x80) != 0) {
				mask |= 0x80;
			} else {
				mask |= 0x40;
			}

			if ((data[i] & 0x40) != 0) {
				mask |= 0x20;
			} else {
				mask |= 0x10;
			}

			if ((data[i] & 0x20) != 0) {
				mask |= 0x08;
			} else {
				mask |= 0x04;
			}

			if ((data[i] & 0x10) != 0) {
				mask |= 0x02;
			} else {
				mask |= 0x01;
			}

			// Offset 5 skips the two leader bytes and the three zero bytes.
			manchData[(2 * i) + 5] = (byte) (mask & 0xFF);
			mask = 0x00;

			// Make second Manchester byte
			if ((data[i] & 0x08) != 0) {
				mask |= 0x80;
			} else {
				mask |= 0x40;
			}

			if ((data[i] & 0x04) != 0) {
				mask |= 0x20;
			} else {
				mask |= 0x10;
			}

			if ((data[i] & 0x02) != 0) {
				mask |= 0x08;
			} else {
				mask |= 0x04;
			}

			if ((data[i] & 0x01) != 0) {
				mask |= 0x02;
			} else {
				mask |= 0x01;
			}

			manchData[(2 * i) + 1 + 5] = (byte) ((mask & 0xFF));
		}
		if (host.isSupported()) {
			System.out.println("Sending Manchester:");
			for (int i = 0; i < manchData.length; i++) {
				System.out.printf("%02X", manchData[i]);
			}
			System.out.println();
		}
		return manchData;
	}

	/**
	 * Writes five frames (10 bytes) of one level pair and always returns 10, with no bounds check.
	 * When stereo is true a 1 bit puts 0xFF on the left, and when false 0x00; stereoInversion
	 * copies the left level to the right, otherwise the right gets the complement.
	 */
	private int writeSymbol(byte[] buffer, int index, int bit, boolean stereo,
			boolean stereoInversion) {
		byte left = 0;
		byte right = 0;
		int pos = index;
		if (stereo) {
			if (stereoInversion) {
				// Left Channel
				left = bit == 0 ? (byte) 0x00 : (byte) 0xFF;
				// Right Channel
				right = bit == 0 ? (byte) 0x00 : (byte) 0xFF;
			} else {
				// Left Channel
				left = bit == 0 ? (byte) 0x00 : (byte) 0xFF;
				// Right Channel
				right = bit == 0 ? (byte) 0xFF : (byte) 0x00;
			}
		} else {
			if (stereoInversion) {
				// Left Channel
				left = bit == 0 ? (byte) 0xFF : (byte) 0x00;
				// Right Channel
				right = bit == 0 ? (byte) 0xFF : (byte) 0x00;
			} else {
				// Left Channel
				left = bit == 0 ? (byte) 0xFF : (byte) 0x00;
				// Right Channel
				right = bit == 0 ? (byte) 0x00 : (byte) 0xFF;
			}
		}

		// Write the channels of the stereo.
		for (int i = 0; i < 10; i += 2) {
			// Left Channel

			buffer[i + pos] = left;
			// Right Channel
			buffer[i + 1 + pos] = right;
		}
		return 10;
	}

	// FSK data bits, MSB first: a 1 bit is two cycles of 15 frames per level,
	// a 0 bit three cycles of 10 frames per level.
	private int encodeBytes(byte[] bits, byte[] buffer, int index,
			boolean concurrent, boolean inPhase) {
		// Both bit values last 60 frames (120 bytes), so section length depends only on byte
		// count: a 1 is 30-frame cycles (1600 Hz) and a 0 is 20-frame cycles (2400 Hz). Each cycle
		// starts at 0x00 when concurrent is true, 0xFF otherwise; inPhase copies the left level to
		// the right, else the right gets the complement.
		int pos = index;

		for (int j = 0; j < bits.length; j++) {
			for (int i = 7; i >= 0; i--) {
				if (((bits[j] >> i) & 1) != 0) {
					for (int c = 0; c < 2; c++) {
						for (int k = 0; k < 15; k++) {
							int level = concurrent ? 0 : -1;
							// Left Channel
							buffer[pos++] = (byte) level;
							// Right Channel
							if (inPhase) {
								buffer[pos++] = (byte) level;
							} else {
								buffer[pos++] = level == 0 ? (byte) -1 : (byte) 0;
							}
						}
						for (int k = 0; k < 15; k++) {
							int level = concurrent ? -1 : 0;
							// Left Channel
							buffer[pos++] = (byte) level;
							// Right Channel
							if (inPhase) {
								buffer[pos++] = (byte) level;
							} else {
								buffer[pos++] = level == 0 ? (byte) -1 : (byte) 0;
							}
						}
					}
				} else {
					for (int c = 0; c < 3; c++) {
						for (int k = 0; k < 10; k++) {
							int level = concurrent ? 0 : -1;
							// Left Channel
							buffer[pos++] = (byte) level;
							// Right Channel
							if (inPhase) {
								buffer[pos++] = (byte) level;
							} else {
								buffer[pos++] = level == 0 ? (byte) -1 : (byte) 0;
							}
						}
						for (int k = 0; k < 10; k++) {
							int level = concurrent ? -1 : 0;
							// Left Channel
							buffer[pos++] = (byte) level;
							// Right Channel
							if (inPhase) {
								buffer[pos++] = (byte) level;
							} else {
								buffer[pos++] = level == 0 ? (byte) -1 : (byte) 0;
							}
						}
					}
				}
			}
		}
		return pos;
	}

	// Writing a symbol based on use case needs.
	private int writeBitCell(byte[] buffer, int index, int symbol,
			boolean isAsync, boolean invert) {
		// isAsync sets the starting left level (0x00 when true, 0xFF when false); invert copies it
		// to the right channel, otherwise the right starts at the complement. A 0 is one 20-frame
		// cycle (2400 Hz) and a 1 one 14-frame cycle (about 3429 Hz), so RFSK length depends on
		// bit values.
		byte left = 0;
		byte right = 0;
		int cells = 0;
		int pos = index;

		// Symbol is the data to be transferred.
		// Left and right are what is passed to the AudioTrack object.
		// A symbol 0 spans 20 bytes per half cycle, a symbol 1 spans 14.

		if (isAsync) {
			if (invert) {
				left = (byte) 0x00;
				right = (byte) 0x00;
			} else {
				left = (byte) 0x00;
				right = (byte) 0xFF;
			}
		} else {
			if (invert) {
				left = (byte) 0xFF;
				right = (byte) 0xFF;
			} else {
				left = (byte) 0xFF;
				right = (byte) 0x00;
			}
		}

		if (symbol == 0) {
			for (int i = 0; i < 20; i += 2) {

				// Left Channel
				buffer[pos++] = left;

				// Right Channel
				buffer[pos++] = right;
			}

			// Invert both channels for the second half of the cycle.
			if (left == (byte) 0xFF)
				left = (byte) 0x00;
			else
				left = (byte) 0xFF;
			if (right == (byte) 0xFF)
				right = (byte) 0x00;
			else
				right = (byte) 0xFF;

			for (int i = 0; i < 20; i += 2) {
				// Left Channel
				buffer[pos++] = left;

				// Right Channel
				buffer[pos++] = right;
			}
			// Must match the 20 * zeros term in estimateBufferSize, which counts 40 bytes per 0 bit.
			cells = 40;

		} else {
			for (int i = 0; i < 14; i += 2) {
				// Left Channel
				buffer[pos++] = left;

				// Right Channel
				buffer[pos++] = right;
			}

			// Invert both channels for the second half of the cycle.
			if (left == (byte) 0xFF)
				left = (byte) 0x00;
			else
				left = (byte) 0xFF;
			if (right == (byte) 0xFF)
				right = (byte) 0x00;
			else
				right = (byte) 0xFF;

			for (int i = 0; i < 14; i += 2) {
				// Left Channel
				buffer[pos++] = left;

				// Right Channel
				buffer[pos++] = right;
			}
			// Must match the 14 * ones term in estimateBufferSize, which counts 28 bytes per 1 bit.
			cells = 28;
		}
		return cells;
	}

	// Pull samples at level changes halfway toward the midpoint.
	private void smoothSamples(byte[] audioSamples) {
		// Pulling halfway is (v + 128) / 2: 0xFF becomes 0xBF and 0x00 becomes 0x40. Only left
		// bytes (even indices) are compared; at a change, both frames around the edge, left and
		// right, are pulled in. Assumes an even length, since counter + 1 is written.
		int counter = 0;
		while (counter < audioSamples.length) {
			// True only at counter 0, pulling in the first frame. The two additions then move
			// counter to 4, so frame 1 is never compared with frame 0.
			if (counter < 2) {
				audioSamples[0] = (byte) (((audioSamples[0] & 0xFF) + 128) / 2);
				audioSamples[1] = (byte) (((audioSamples[1] & 0xFF) + 128) / 2);
				counter += 2;
			} else if (audioSamples[counter] != audioSamples[counter - 2]) {
				// Uses the previous frame's value before pulling it in; a frame that was just
				// pulled in is never the one compared here, because of the four-byte skip below.
				audioSamples[counter - 2] = (byte) (((audioSamples[counter - 2] & 0xFF) + 128) / 2);
				audioSamples[counter] = (byte) (((audioSamples[counter] & 0xFF) + 128) / 2);
				audioSamples[counter - 1] = (byte) (((audioSamples[counter - 1] & 0xFF) + 128) / 2);
				audioSamples[counter + 1] = (byte) (((audioSamples[counter + 1] & 0xFF) + 128) / 2);
				// Together with the step below this advances four bytes, so the frame just after
				// an edge is not compared with the one pulled in.
				counter += 2;
			}
			counter += 2;
		}
	}
}
