package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from SetRingtoneService
public class Audio145965$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145965 activity;
	
	public Audio145965$SetRingtoneReceiver(Audio145965 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Both actions are received and ignored; the stored activity is not used.
		if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Intent was from SetRingtoneService, do nothing
		} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			// Intent was from SetRingtoneService, do nothing
		}
	}
}
