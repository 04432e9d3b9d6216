package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listens for Intents from the set ringtone service. */
public class Audio145946$SetRingtoneReceiver extends BroadcastReceiver {

	/** The audio activity. */
	final Audio145946 audio145946;
	
	/**
	 * Creates the set ringtone receiver for an audio activity.
	 * 
	 * @param audio145946 the audio activity
	 */
	public Audio145946$SetRingtoneReceiver(Audio145946 audio145946) {
		this.audio145946 = audio145946;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both registered actions are accepted, and neither produces any response on screen.
		String action = intent.getAction();
		
        // Handle intents related to the task state
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
        }
	}
	
}
