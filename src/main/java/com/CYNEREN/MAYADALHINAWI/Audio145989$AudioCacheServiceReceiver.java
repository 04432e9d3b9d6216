package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives audio cache broadcasts. Registered in onStart, which sets the activity field, and
 * unregistered in onStop. Each cache report redraws the rows and reruns the cache-state task; a
 * download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145989$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145989 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145989 audio = activity;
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
