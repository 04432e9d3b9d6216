package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a broadcast intent when the SetRingtoneService finishes setting a
 * ringtone, notification sound, or alarm sound.
 */
public class Audio145915$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145915 activity;

	public Audio145915$SetRingtoneReceiver(Audio145915 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions are received but nothing is done. The receiver is still registered and
		// unregistered in onStart and onStop.
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
