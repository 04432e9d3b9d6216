package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to one Audio146009 instance through the activity field.
 */
public class Audio146009$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146009 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146009 activity = this.activity;
	}
}
