/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts between Audio145914's onStart
 * and onStop; both branches are empty, so neither result changes anything on screen.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145914$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145914 activity;

	public Audio145914$SetRingtoneReceiver(final Audio145914 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither result needs handling here
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
