package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives cache service broadcasts. Each cache report redraws the rows; a download that ends in
 * ERROR or CANCELLED is also told in a toast.
 */
public class Audio146006$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146006 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio146006.debugCache();
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
        if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
            Toast.makeText(activity, CacheState.ERROR.name().equals(status) ?
                    R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
        }
    }
}
