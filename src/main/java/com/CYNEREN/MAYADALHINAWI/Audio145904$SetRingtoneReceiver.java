package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the result messages from the {@link SetRingtoneService} after a
 * request to set one of the tracks as a ringtone, alarm sound or notification
 * sound. Neither result needs any handling here.
 * 
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
public class Audio145904$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145904 activity;

	public Audio145904$SetRingtoneReceiver(final Audio145904 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		String action = broadcast.getAction();

		// Both results leave the screen unchanged, and other actions are ignored. The toasts in
		// setRingtoneFromItem are the only feedback this activity gives before the request.
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// we don't need to know what the successfully-set ringtone was
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
