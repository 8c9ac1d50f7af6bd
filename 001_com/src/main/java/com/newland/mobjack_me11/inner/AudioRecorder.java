/*
 * Captures 44100 Hz mono 16-bit microphone audio on a background thread and feeds it, in smoothed
 * blocks of 2205 samples, into a shared SampleQueue for a consumer thread to take. start()
 * launches a thread whose RecorderTask calls recordLoop(). stop() clears the running flag and
 * waits up to one second for the loop to end. When the listener reports support, each block is
 * also appended as little-endian PCM to a timestamped file under the listener's external files
 * path. recordLoop() resets running in its finally block, so isRunning() turns false even when
 * capture fails, and start() may then be called again.
 */
package com.newland.mobjack_me11.inner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

final class AudioRecorder {
	final int sampleRate = 44100;
	/**
	 * Volatile because stop() writes it on a caller thread while recordLoop() reads it on the
	 * recording thread.
	 */
	private volatile boolean running = false;
	private Thread thread;
	private SampleQueue queue;
	private String logDir = null;
	private SwiperEventHandler listener;
	

	public AudioRecorder(final SwiperEventHandler listener,
			final SampleQueue queue) {
		this.queue = queue;
		this.listener = listener;
		logDir = this.listener.getExternalFilesPath();
	}

	/**
	 * The isRunning() check stops a second call from spawning another capture thread while one is
	 * active.
	 */
	public synchronized void start() {
		if (isRunning()) {
			return;
		}

		running = true;
		thread = new Thread(new RecorderTask(this));
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	/**
	 * Waits at most 1000 ms for the loop to see the cleared flag, and swallows any exception from
	 * the join.
	 */
	public void stop() {
		synchronized (this) {
			if (running) {
				running = false;
			}
			try {
				if (thread.isAlive()) {
					thread.join(1000);
				}
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	
	public boolean isRunning() {return running;}
	
	/**
	 * Kept across runs so that recordLoop() can release a recorder left over from an earlier start
	 * before creating a new one.
	 */
	AudioRecord recorder = null;
	
	final void recordLoop() {
		FileOutputStream fos = null;

		// Logging is optional: if setting up the file throws, fos stays null and capture goes on
		// without a log.
		if (listener.isSupported()) {
			try {
				StringBuilder builder = new StringBuilder();

				System.out.println(logDir);
				File parent = new File(logDir);
				if (!parent.exists() && !parent.mkdirs()) {
					System.err.println("Create Dir error");
				}
				
				Time now = new Time();
				now.setToNow();
				
				builder.append(logDir);
				builder.append("/");
				builder.append(Build.MODEL);
				builder.append("_");
				builder.append(Build.VERSION.RELEASE);
				builder.append("_");
				// The month field is zero-based, hence the +1 in the file name stamp.
				builder.append(String.format("%04d-%02d-%02d_%02d-%02d-%02d", now.year,
						now.month + 1, now.monthDay, now.hour, now.minute, now.second));
                builder.append(".log");

				File file = new File(builder.toString());
				if (file.exists()) {
					file.delete();
				}
                file.createNewFile();
				System.out.println(file.getAbsolutePath());
				fos = new FileOutputStream(file, true);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

		}

		try {
			// 2205 samples at 44100 Hz is 50 ms.
			final int sampleCount = 2205; // 50ms
			final int padding = 4; // padding head to smooth
			
			int numSamples = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			
			// Raises the size to at least 8820 samples; bufferSize is then 17640 bytes, that is
			// 8820 16-bit samples, or 200 ms.
			if (numSamples < sampleCount << 2) {
				numSamples = sampleCount << 2;
			}

			int bufferSize = numSamples << 1; // 200ms

			if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
				recorder.release();
			}
			
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			// Polls the state up to five times, 50 ms apart, before reporting an init error
			// through the listener.
			for (int i = 0; i < 5; i++) {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (final Exception ex) {
					// ignore
				}
			}

			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				listener.notifyError(ErrorCode.audioRecordInitError);
				return;
			}

			recorder.startRecording();
			short[] buffer = new short[sampleCount];

			short[] carried = new short[padding];
			short[] padded = new short[buffer.length + padding];
			int errCount = 0;
			while (running) {
				Thread.sleep(5);

				int samplesRead = recorder.read(buffer, 0, buffer.length);
				// Failed reads are counted and the count is reset by any good read; once more than
				// five fail in a row, every further failure raises audioRecordError again.
				if (samplesRead <= 0) {
					errCount++;
					if (errCount > 5) {
						listener.notifyError(ErrorCode.audioRecordError);
					}
					continue;
				}
				
				errCount = 0;
				// Layout of padded (2209 slots): two samples carried from the last block, the 2205
				// new samples, then two trailing slots. Two passes of the 1-2-1 filter run across
				// the joins. Output is padded[1..2205], and padded[2205..2206] (the last two new
				// samples, smoothed) are carried into the next block.
				System.arraycopy(carried, 0, padded, 0, 2);
				System.arraycopy(buffer, 0, padded, 2, buffer.length);
				smooth(padded, 3);
				smooth(padded, 3);
				short[] data = new short[buffer.length];
				System.arraycopy(padded, 1, data, 0, data.length);
				System.arraycopy(padded, data.length, carried, 0, 2);

				// More than 50 queued blocks (about 2.5 s) means the consumer is behind, so the
				// whole backlog is dropped rather than trimmed.
				if (queue.size() > 50) {
					System.out.println("Incoming Queue full!, Clear It!\n");
					queue.clear();
				}

				queue.offer(data);

				if (fos != null) {
					try {
						// Each sample is written low byte first, giving little-endian 16-bit PCM.
						byte[] writeBuffer = new byte[data.length << 1];

						int idx = 0;
						
						for (int i = 0; i < data.length; i++, idx += 2) {
							writeBuffer[idx] = (byte) (data[i] & 0xFF);
							writeBuffer[idx + 1] = (byte) (data[i] >>> 8);
						}
						fos.write(writeBuffer);
						fos.flush();
					} catch (Exception ex) {
						 // A write failure closes the file and turns logging off for the rest of
						 // the run, while capture continues.
						 ex.printStackTrace();
						try{fos.close();}catch(Exception e){}
						fos = null;
					}
				}
				
				Thread.sleep(10);
			}
		} // End reading
		catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			// Stops the device only if it is still recording, so stop() is not called on an idle
			// recorder, then always releases it.
			if (recorder != null) {
				try {
					if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder.stop();
					}
				} catch (final Exception ex) {
					System.err.println("unexcept recorder status!");
					ex.printStackTrace();
				}
				
				recorder.release();
			}
			if (fos != null) {
				try{fos.close();} catch (Exception e) {e.printStackTrace();}
			}
			running = false;
		}
	}
		
	/**
	 * In-place three-tap filter (x[i-2] + 2*x[i-1] + x[i]) / 4, where each step sees the left
	 * neighbour it already smoothed. For 0, 400, 0 the middle becomes (0 + 800 + 0) / 4 = 200. Any
	 * level other than 3 leaves the data unchanged.
	 */
	private static void smooth(short[] data, int level) {
		if (level == 3) {
			for (int i = 2; i < data.length; i++) {
				data[i - 1] = (short) ((data[i - 2] + (data[i - 1] << 1) + data[i]) / 4);
			}
		}
	}
}
