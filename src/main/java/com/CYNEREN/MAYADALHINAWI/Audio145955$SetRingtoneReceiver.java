/*
 * Receives the ringtone service's result broadcasts for the activity; it compares each action with
 * RINGTONE_SET and ERROR, and neither outcome changes the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145955$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145955 activity;

	public Audio145955$SetRingtoneReceiver(Audio145955 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}

}
