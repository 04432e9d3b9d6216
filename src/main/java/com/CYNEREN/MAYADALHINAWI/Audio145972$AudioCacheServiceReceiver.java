package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Reads the activity field and calls cacheFlag, which always returns false. Registered in onStart
 * and unregistered in onStop. Each cache report redraws the rows and runs the cache-state task
 * again; a download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145972$AudioCacheServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Audio145972 audio = activity;
		Audio145972.cacheFlag();
		BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		audio.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
			Toast.makeText(audio, CacheState.ERROR.name().equals(status) ? R.string.download_failed
					: R.string.download_cancelled, Toast.LENGTH_LONG).show();
	}

	Audio145972 activity;

	public Audio145972$AudioCacheServiceReceiver() {
	}
}
