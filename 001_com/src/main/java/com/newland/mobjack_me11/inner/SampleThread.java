/*
 * Owns the thread that runs DecodeLoop and the running and decoding flags that loop reads and
 * writes. start does nothing while running is set. stop clears running and waits at most 30 ms for
 * the thread to end.
 */
package com.newland.mobjack_me11.inner;

final class SampleThread
{
	SampleQueue audioSource;
	volatile boolean running = false;
	private Thread thread;
	boolean decoding = false;
	SwiperEventHandler controller = null;

	public SampleThread(SwiperEventHandler controller, SampleQueue audioSource)
	{
		this.audioSource = audioSource;
		this.controller = controller;
	}

	public void start()
	{
		if (running)
		{
			return;
		}
		running = true;
		decoding = false;
		thread = new Thread(new DecodeLoop(this));
		thread.start();
	}

	public void stop()
	{
		try
		{
			if (running)
			{
				running = false;
				// The loop sleeps 50 ms per pass, so this 30 ms join can return while the thread
				// is still finishing its current pass.
				thread.join(30);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
