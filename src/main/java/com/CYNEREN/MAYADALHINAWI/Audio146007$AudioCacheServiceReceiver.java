package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receiver tied to one Audio146007 instance through the activity field, which onStart sets. Each
 * cache report redraws the rows and runs the cache-state task again; a download that ends in ERROR
 * or CANCELLED is also told in a toast.
 */
public class Audio146007$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146007 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146007 activity = this.activity;
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		activity.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
			Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
	}
}
