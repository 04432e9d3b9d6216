package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives the cache service's broadcasts. Registered in onStart, which sets the activity field,
 * and unregistered in onStop.
 */
public class Audio145995$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145995 activity;

	/**
	 * Each cache report redraws the rows; a download that ends in ERROR or CANCELLED is also told
	 * in a toast.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final Audio145995 current = activity;
		Audio145995.isCacheUiEnabled();
		final BaseAdapter adapter = (BaseAdapter)current.getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
		{
			Toast.makeText(current, CacheState.ERROR.name().equals(status) ? R.string.download_failed
					: R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
}
