package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR. Both actions are received, and neither changes
 * the activity nor shows anything.
 */
public class Audio145989$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145989 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param audio
	 *            The activity with which this receiver will interact for status messages and playlist updates.
	 */
	public Audio145989$SetRingtoneReceiver(Audio145989 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update when the ringtone was set.
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here.
		}
	}
}
