package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles cache-service broadcasts. Registered in onStart, which sets the activity field, and
 * unregistered in onStop. Each cache report redraws the rows and reruns the cache-state task; a
 * download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145988$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145988 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio145988.isCacheRefreshEnabled();
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
			activity.refreshCacheState();
			String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
			if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
				Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
						R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
			}
		}
	}
