package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receiver for audio cache broadcasts, registered in onStart and unregistered in onStop. Each
 * cache report redraws the rows and reruns the cache-state task; a download that ends in ERROR or
 * CANCELLED is also told in a toast.
 */
public class Audio145953$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145953 activity;
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		Audio145953 currentActivity = this.activity;
		BaseAdapter adapter = (BaseAdapter) currentActivity.getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		currentActivity.refreshCacheState();
		String status = intent.getStringExtra ("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals (status) ||
				CacheState.CANCELLED.name().equals (status))
		{
			Toast.makeText (currentActivity, CacheState.ERROR.name().equals (status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
		}
	}
}
