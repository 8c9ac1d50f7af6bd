/*
 * Runnable whose run() executes AudioRecorder.recordLoop on the thread that start() creates.
 */
package com.newland.mobjack_me11.inner;

class RecorderTask implements Runnable {
	final AudioRecorder recorder;

	RecorderTask(final AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		recorder.recordLoop();
	}
}
