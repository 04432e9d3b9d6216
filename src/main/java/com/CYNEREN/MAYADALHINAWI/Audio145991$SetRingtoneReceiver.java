/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity that creates
 * it, registered in the activity's onStart and unregistered in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145991$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145991 activity;
	
	public Audio145991$SetRingtoneReceiver(Audio145991 a) {
		activity = a;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {	
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
