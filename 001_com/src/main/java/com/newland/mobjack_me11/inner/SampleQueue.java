/*
 * FIFO of sample blocks shared by the recording thread, which offers and clears, and a consumer
 * that takes. Each operation holds both the queue's monitor and a private lock.
 */
package com.newland.mobjack_me11.inner;

import java.util.ArrayList;
import java.util.List;

final class SampleQueue {

	private List buffers = new ArrayList();
	private Object lock = new Object();

	/**
	 * Returns null when empty rather than blocking, so callers must poll.
	 */
	public synchronized short[] take() {
		short[] frame = null;

		synchronized (lock) {
			if (!buffers.isEmpty()) {
				frame = (short[]) buffers.remove(0);
			}
		}
		
		return frame;
	}

	public synchronized void offer(short[] frame) {
		synchronized (lock) {
			buffers.add(frame);
		}
	}
	
	public synchronized void clear() {
		synchronized (lock) {
			buffers.clear();
		}
	}

	public synchronized int size() {
		return buffers != null ? buffers.size() : 0;
	}
}
