package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives notifications from the cache service. Registered in onStart, which sets the activity
 * field, and unregistered in onStop.
 */
public class Audio145969$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145969 activity;

	/**
	 * Each cache report redraws the rows and reruns the cache-state task; a download that ends in
	 * ERROR or CANCELLED is also told in a toast.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		activity.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
}
