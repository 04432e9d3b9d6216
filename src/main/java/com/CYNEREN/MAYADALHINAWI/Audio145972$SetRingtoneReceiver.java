/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started.
 * Neither outcome changes the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145972$SetRingtoneReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		// Both outcomes are recognised but nothing is done with them
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(s))
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(s);
	}

	final Audio145972 activity;

	public Audio145972$SetRingtoneReceiver(Audio145972 audio145972) {
		super();
		activity = audio145972;
	}
}
