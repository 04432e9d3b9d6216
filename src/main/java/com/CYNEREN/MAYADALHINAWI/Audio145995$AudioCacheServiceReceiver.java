package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts reaching this receiver leave the activity unchanged.
 */
public class Audio145995$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145995 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final Audio145995 current = activity;
		Audio145995.isCacheUiEnabled();
	}
}
