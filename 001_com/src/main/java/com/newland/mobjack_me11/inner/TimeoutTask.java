/*
 * Timer task that, when it fires, reports ERROR_FAIL_TO_START with a message to the reader's event
 * handler. LormeZaReader schedules it for 10 s after beginSwipe.
 */
package com.newland.mobjack_me11.inner;

import com.newland.mobjack_me11.MobileMSR;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
	final LormeZaReader reader;

	TimeoutTask(LormeZaReader reader)
	{
		this.reader = reader;
	}

	public void run()
	{
		reader.readerState.notifyError(new ErrorCode(
				MobileMSR.ERROR_FAIL_TO_START, "上电响应失败"));
	}
};
