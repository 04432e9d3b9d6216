/*
 * Listens for the ringtone service's two result actions for the activity given to its constructor;
 * onReceive reads the action and compares it with RINGTONE_SET and ERROR without changing any
 * state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145980$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145980 activity;

	public Audio145980$SetRingtoneReceiver(Audio145980 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}

}
