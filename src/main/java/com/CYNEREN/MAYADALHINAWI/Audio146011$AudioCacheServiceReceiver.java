package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives broadcasts from the audio cache service: each report redraws the rows and reruns the
 * cache-state task; a download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio146011$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
    * Main activity associated with this receiver
    */
    Audio146011 audio;

    /**
    * Invoked when a broadcast is received
    *
    * @param context the context in which the receiver is running
    * @param intent the intent used to call the receiver
    */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        audio.refreshCacheState();
        final String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
        if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status)) {
            Toast.makeText(audio, CacheState.ERROR.name().equals(status) ? R.string.download_failed
                    : R.string.download_cancelled, Toast.LENGTH_LONG).show();
        }
    }
}
