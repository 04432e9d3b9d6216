/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145993$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145993 audio;

	public Audio145993$SetRingtoneReceiver(Audio145993 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// both results are received but need no handling
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
