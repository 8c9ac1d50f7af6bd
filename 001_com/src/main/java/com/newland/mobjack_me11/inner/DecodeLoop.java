/*
 * Runs the decode loop on SampleThread's thread. Each pass it waits 50 ms and takes one sample
 * buffer from the owner's queue. It then searches that buffer for a preamble, or, once capturing,
 * appends it to a 55000-sample buffer. When an end marker is found or the buffer is nearly full,
 * it decodes and passes the result to the controller. It shares the running and decoding flags
 * with SampleThread, and the loop exits once running goes false.
 */
package com.newland.mobjack_me11.inner;

class DecodeLoop implements Runnable
{
	final SampleThread owner;

	DecodeLoop(SampleThread owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		short[] sampleBuffer = null;
		// Capture capacity is fixed at 55000 samples; decoding is forced once more than 55000 -
		// 2205 = 52795 samples are held.
		short[] buffer = new short[55000];
		int dstIndex = 0;
		int firstZero = 0;
		PreambleResult preamble = new PreambleResult();
		DecodeResult response = null;
		while (owner.running)
		{
			try
			{
				Thread.sleep(50);
				sampleBuffer = owner.audioSource.take();
				// An empty take skips the pass, so the loop just polls again after the next sleep.
				if (sampleBuffer == null)
				{
					continue;
				}
				if (!owner.decoding)
				{
					preamble = PulseDecoder.findStart(sampleBuffer, 0,
							sampleBuffer.length);
					// A negative start index means no preamble was found in this buffer, so any
					// partly filled capture position is discarded.
					if (preamble.startIndex < 0)
					{
						dstIndex = 0;
						if (firstZero < preamble.startIndex)
						{
							firstZero = preamble.startIndex;
						}
						else
						{
							if (preamble.startIndex >= -3
									&& firstZero < -50)
							{
								System.out.println("Perheps DATA");
							}
							if (preamble.startIndex >= -3)
								firstZero = 0;
						}
					}
					else
					{
						// On a preamble, capture begins in this same pass. The whole current
						// buffer, including samples before the preamble, is copied below, and
						// preamble.clock is kept for the later decode.
						if (preamble.startIndex > 200)
							dstIndex = 0;
						owner.controller.release();
						owner.decoding = true;
					}
				}
				if (owner.decoding)
				{
					System.arraycopy(sampleBuffer, 0, buffer, dstIndex,
							sampleBuffer.length);
					dstIndex += sampleBuffer.length;
					int end = PulseDecoder.findEnd(sampleBuffer, 0,
							sampleBuffer.length);
					// For example, after about 53000 samples with no end marker, 53000 > 52795 and
					// decoding happens anyway.
					if (end > 0 || dstIndex > 55000 - 2205)
					{
						try
						{
							if (owner.controller.isSupported())
								System.out.printf("To decode %d samples\n",
										dstIndex);
							response = PulseDecoder.decode(preamble.clock,
									buffer, dstIndex);
							// A null decode result is dropped without notifying the controller.
							if (response != null)
							{
								owner.controller.handleResponse(response);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// Capture state is reset even when decode throws, because the inner catch
						// has already handled the exception, so the next pass starts looking for a
						// preamble again.
						owner.decoding = false;
						dstIndex = 0;
					}
				}
			}
			catch (Exception e)
			{
				// Any other exception is printed and the loop continues, so one bad buffer does
				// not stop decoding.
				e.printStackTrace();
			}
		}
		owner.running = false;
	}
};
