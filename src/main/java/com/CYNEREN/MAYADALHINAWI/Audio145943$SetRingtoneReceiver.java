/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, which onStart registers
 * and onStop unregisters. Both actions are accepted, and neither changes the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145943$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145943 activity;

	public Audio145943$SetRingtoneReceiver(Audio145943 newActivity) {
		activity = newActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
