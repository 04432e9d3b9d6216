package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the SetRingtoneService. 
 */
public class Audio145908$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio145908 activity;

  public Audio145908$SetRingtoneReceiver(final Audio145908 activity) {
    this.activity = activity;
  }

	/**
	 * Both result actions are received but change nothing in the activity. The receiver is
	 * registered in onStart and unregistered in onStop.
	 */
	@Override
  public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to update when the ringtone was set.
    } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
      // Nothing to update when setting the ringtone failed.
    }
  }
}
