package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * A BroadcastReceiver class that receives callbacks from AudioCacheService.
 */
public class Audio145998$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that uses the audio cache service, set by its onStart.
     */
    Audio145998 activity;

    /**
     * Each cache report redraws the rows and reruns the cache-state task; a download that ends in
     * ERROR or CANCELLED is also told in a toast.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Audio145998 activity = this.activity;
        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        activity.refreshCacheState();
        final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
        if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
        {
            Toast.makeText(activity, CacheState.ERROR.name().equals(status) ? R.string.download_failed
                    : R.string.download_cancelled, Toast.LENGTH_LONG).show();
        }
    }
}
