package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's result broadcasts. Both the success and the error action are
 * accepted and ignored, so nothing is shown.
 */
public class Audio145950$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145950 audio;

	public Audio145950$SetRingtoneReceiver(final Audio145950 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to report once the ringtone is set.
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}
}
