package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered in onStart and released in onStop. Each cache report redraws the rows and reruns
 * the screen's cache-state task; a download that ends in ERROR or CANCELLED is told in a toast.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146014 screen;

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		screen.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status)
				|| CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(screen, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
		}
	}
}
