package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives broadcasts from the {@link AudioCacheService}.
 * 
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
public class Audio145904$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145904 activity;

	@Override
	public void onReceive(final Context context, final Intent broadcast) {
		final Audio145904 current = this.activity;
		// Each cache report redraws the rows and runs the cache-state task again. A download that
		// ends in ERROR or CANCELLED is also told in a toast.
		final BaseAdapter adapter = (BaseAdapter) current.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		current.refreshCacheState();
		final String status = broadcast.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
			Toast.makeText(current, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
	}
}
