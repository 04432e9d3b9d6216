package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives broadcasts from the AudioCacheService. Each cache report redraws the rows and runs the
 * cache-state task again; a download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145915$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145915 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		this.activity.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(this.activity, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}

}
