/*
 * Receives the ringtone service's outcome and is registered in onStart and unregistered in onStop;
 * both the success action and the error action are matched but leave the activity unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145966$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145966 activity;

	public Audio145966$SetRingtoneReceiver(Audio145966 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
