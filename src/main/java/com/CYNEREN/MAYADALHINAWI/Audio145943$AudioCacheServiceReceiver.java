package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

// Receives the AudioCacheService's broadcasts. Each cache report redraws the rows and runs the
// cache-state task again; a download that ends in ERROR or CANCELLED is also told in a toast.

public class Audio145943$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * No constructor here assigns this; onStart sets it before registering the receiver.
	 */
	Audio145943 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145943 audio = activity;
		BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		audio.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(audio, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}

}
