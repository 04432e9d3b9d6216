package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered in onStart and unregistered in onStop. Each cache report redraws the rows and runs
 * the cache state task again; a download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145909$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145909 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145909 runningActivity = activity;
		BaseAdapter adapter = (BaseAdapter) runningActivity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		runningActivity.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(runningActivity, CacheState.ERROR.name().equals(status) ?
				R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
}
