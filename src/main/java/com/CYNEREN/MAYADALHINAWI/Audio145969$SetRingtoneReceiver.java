package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from the service that sets a track as a ringtone;
 * no action is taken on them.
 */
public class Audio145969$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145969 activity;
	/**
	 * Constructs this object.
	 *
	 * @param activity
	 * 		The activity using this object.
	 */
	public Audio145969$SetRingtoneReceiver(Audio145969 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		// Both registered actions, RINGTONE_SET and ERROR, arrive here; neither changes the
		// activity or shows anything.
		String intentAction = intent.getAction();
		if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(intentAction);
		}
	}
}
