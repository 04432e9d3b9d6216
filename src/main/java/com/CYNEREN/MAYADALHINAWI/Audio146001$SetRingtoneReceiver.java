package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio146001 registers this for RINGTONE_SET and ERROR; onReceive leaves the activity unchanged
 * for either action.
 */
public class Audio146001$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146001 activity;
	public Audio146001$SetRingtoneReceiver(Audio146001 parentActivity) {
		super();
		activity = parentActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update once the ringtone has been set
		}
		else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown on this screen
		}
	}
}
