package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Registered by Audio146004 in onStart: redraws its rows on every cache report and tells a failed
 * or cancelled download.
 */
public class Audio146004$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio146004 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio146004 activity = this.activity;

    // Each cache report redraws the rows and runs the cache-state task again. A download that
    // ends in ERROR or CANCELLED is also told in a toast.
    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    if (adapter != null)
    {
      adapter.notifyDataSetChanged();
    }

    activity.refreshCacheState();

    String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
    if ((CacheState.ERROR.name().equals(status)) || (CacheState.CANCELLED.name().equals(status)))
    {
      Toast.makeText(activity, CacheState.ERROR.name().equals(status) ? R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
    }
  }
}
