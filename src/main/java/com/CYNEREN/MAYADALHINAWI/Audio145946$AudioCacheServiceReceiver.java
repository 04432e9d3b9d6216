package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** Listens for Intents from the audio cache service. */
public class Audio145946$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The audio activity. */
	Audio145946 audio145946;
	
	/**
	 * Registered in onStart, which sets the activity field, and unregistered in onStop. Each cache
	 * report redraws the rows; a download that ends in ERROR or CANCELLED is also told in a toast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter = (BaseAdapter) audio145946.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(audio145946, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
	
}
