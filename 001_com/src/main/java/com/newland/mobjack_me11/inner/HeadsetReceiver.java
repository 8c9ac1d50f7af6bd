/*
 * Listens for headset-plug and media-button broadcasts for one LormeZaReader. It swallows
 * media-button events. It raises plugged or unplugged notifications only when the with-microphone
 * state differs from the reader's headsetPlugged flag.
 */
package com.newland.mobjack_me11.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetReceiver extends BroadcastReceiver
{
	final LormeZaReader owner;

	HeadsetReceiver(LormeZaReader reader)
	{
		this.owner = reader;
	}

	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON))
		{
			// The reader registers this receiver at Integer.MAX_VALUE priority, so aborting here
			// keeps lower-priority receivers of an ordered media-button broadcast from seeing it.
			abortBroadcast();
		}

		boolean withMic = false;
		if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_HEADSET_PLUG))
		{
			withMic = DeviceWatchdog.isHeadsetWithMic(intent);
			// A headset without a microphone counts as unplugged, and repeated events with the
			// same state notify nothing.
			if ((owner.headsetPlugged) && (!withMic))
			{
				owner.headsetPlugged = false;
				owner.readerState.notifyUnplugged();
			}
			else if ((!owner.headsetPlugged) && (withMic))
			{
				owner.headsetPlugged = true;
				owner.readerState.notifyPlugged();
			}

		}
	}
};
