package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tied to one Audio145920 through the activity field.
 */
public class Audio145920$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145920 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145920 activity = this.activity;
	}

}
