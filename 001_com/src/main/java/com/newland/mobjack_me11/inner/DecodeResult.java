/*
 * Collects the frames decoded from one sample block, with a status code and the phase of the first
 * frame.
 */
package com.newland.mobjack_me11.inner;

import java.util.ArrayList;

final class DecodeResult {
	public int status = -1;
	public int phase = 0;
	public ArrayList frames;

	public DecodeResult(final int phase) {
		this.phase = phase;
		frames = new ArrayList(3);
	}

	/**
	 * Ignored once a frame exists, so a later failed attempt cannot overwrite the success that
	 * addFrame set (status 0).
	 */
	public void setStatus(final int status) {
		if (frames.size() > 0) {
			return;
		}
		this.status = status;
	}

	public int getStatus() {return status;}

	public void addFrame(final byte[] frame) {
		if (frame != null) {
			frames.add(frame);
			status = 0;
		}
	}

	public int getFrameCount() {return frames.size();}

	public byte[] getFrame(final int index) {
		if (index < frames.size()) {
			return (byte[]) frames.get(index);
		}
		return null;
	}
}
