/*
 * Runnable whose run() hands its thread to the owner's playLoop().
 */
package com.newland.mobjack_me11.inner;

class WorkerTask implements Runnable {
	final AudioSignalSender owner;

	WorkerTask(final AudioSignalSender owner) {
		this.owner = owner;
	}

    @Override
    public void run() {
        owner.playLoop();
    }
}
