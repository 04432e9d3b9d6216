package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Broadcast receiver holding a reference to Audio145980 in activity, which onStart sets. Each
 * cache report redraws the rows; a download that ends in ERROR or CANCELLED is also told in a
 * toast.
 */
public class Audio145980$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145980 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145980 target = this.activity;
		Audio145980.isCacheTraceEnabled();
		BaseAdapter adapter = (BaseAdapter) target.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(target, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
		}
	}

}
