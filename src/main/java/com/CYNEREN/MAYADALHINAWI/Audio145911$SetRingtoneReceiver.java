/*
 * Receives the ringtone service's broadcasts for the activity, which passes itself to the
 * constructor.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*****************************************************************************
 **
 ** SetRingtoneReceiver
 **
 ******************************************************************************/

public class Audio145911$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145911 activity;
	public Audio145911$SetRingtoneReceiver(Audio145911 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The results of the ringtone service are not shown
		String action = intent.getAction();
		// Both actions are matched, but neither branch does anything, so success and errors are
		// dropped silently.
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
