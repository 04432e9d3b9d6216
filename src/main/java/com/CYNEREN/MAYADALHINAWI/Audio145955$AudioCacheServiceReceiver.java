package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Redraws the activity's rows on every cache report and tells a failed or cancelled download.
 */
public class Audio145955$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145955 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145955 audio = this.audio;
		Audio145955.isCacheTrackingEnabled();
		// Each cache report redraws the rows and runs the cache-state task again. A download that
		// ends in ERROR or CANCELLED is also told in a toast.
		BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		audio.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
			Toast.makeText(audio, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
	}

}
