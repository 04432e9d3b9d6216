/*
 * Registered by Audio146007.onStart for the set-ringtone service's RINGTONE_SET and ERROR
 * broadcasts; its onReceive reads the action and changes nothing in the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146007$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146007 activity;

	public Audio146007$SetRingtoneReceiver(Audio146007 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}
}
