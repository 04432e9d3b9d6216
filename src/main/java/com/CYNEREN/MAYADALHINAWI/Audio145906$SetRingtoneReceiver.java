/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, holding the activity it
 * was built for. onStart registers it and onStop unregisters it.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145906$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145906 activity;
	
	public Audio145906$SetRingtoneReceiver(Audio145906 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
