/*
 * Holds the list screen for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive
 * reads the action and compares it with those names, changing nothing on the screen.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146014 screen;

	public SetRingtoneReceiver(Audio146014 screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
		}
	}
}
