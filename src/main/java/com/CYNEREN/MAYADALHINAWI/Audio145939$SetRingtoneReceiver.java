/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart, and takes no action on the screen for either.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145939$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145939 activity;

	public Audio145939$SetRingtoneReceiver(Audio145939 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
