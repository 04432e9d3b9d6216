package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles cache-service broadcasts. onReceive only calls isCacheRefreshEnabled, which returns
 * false.
 */
public class Audio145940$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145940 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio145940.isCacheRefreshEnabled();
		}
	}
