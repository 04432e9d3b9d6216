/*
 * Holds the activity passed to it and receives the ringtone service's result broadcasts.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145921$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145921 activity;

	public Audio145921$SetRingtoneReceiver(final Audio145921 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Both ringtone actions are received, but neither one changes anything.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null, and comparing from the string literals keeps that from
		// throwing.
		final String action = intent.getAction();

		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}

}
