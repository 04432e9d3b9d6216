package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Broadcast receiver that reaches one list activity through its activity field.
 */
public class Audio145991$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145991 activity;
	
	public void onReceive(Context context, Intent intent) {
		Audio145991 owner = activity;
		// Each cache report redraws the rows. A download that ends in ERROR or CANCELLED is also
		// told in a toast.
		BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
			Toast.makeText(owner, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled,
					Toast.LENGTH_LONG).show();
		}
	}
}
