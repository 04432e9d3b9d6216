package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Broadcast receiver holding a back-reference to the list activity.
 */
public class Audio145912$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145912 activity;

    @Override
    public void onReceive(Context context, Intent aContext) {
        Audio145912 activity1 = this.activity;
        // Each cache report redraws the rows and runs the cache-state task again. A download that
        // ends in ERROR or CANCELLED is also told in a toast.
        BaseAdapter listAdapter = (BaseAdapter) activity1.getListAdapter();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        activity1.refreshCacheState();
        String status = aContext.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
        if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
            Toast.makeText(activity1, CacheState.ERROR.name().equals(status) ? R.string.download_failed
                    : R.string.download_cancelled, Toast.LENGTH_LONG).show();
        }
    }
}
