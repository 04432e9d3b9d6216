package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered in onStart, which sets the activity field, and unregistered in onStop. Each cache
 * report redraws the rows and runs the cache-state task again; a download that ends in ERROR or
 * CANCELLED is also told in a toast.
 */
public class Audio145921$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145921 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		activity.refreshCacheState();
		final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
		}
	}

}
