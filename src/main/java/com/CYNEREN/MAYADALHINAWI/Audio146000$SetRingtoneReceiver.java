/*
 * Listens for the set-ringtone service's two outcome broadcasts on behalf of the activity passed
 * to its constructor, telling them apart by their intent action.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146000$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146000 activity;

	public Audio146000$SetRingtoneReceiver(Audio146000 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
