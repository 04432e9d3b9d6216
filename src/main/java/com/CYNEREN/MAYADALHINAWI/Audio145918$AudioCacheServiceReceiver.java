package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Broadcast receiver that holds the list activity in its audio field. Registered in onStart and
 * unregistered in onStop. Each cache report redraws the rows and runs the cache-state task again; a
 * download that ends in ERROR or CANCELLED is also told in a toast.
 */
public class Audio145918$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio145918 audio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio145918 theAudio = audio;
		BaseAdapter adapter = (BaseAdapter)theAudio.getListAdapter();
		
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		
		theAudio.refreshCacheState();
		String status = intent.getStringExtra("com.CYNEREN.MAYADALHINAWI.extra.STATUS");
		
		if (CacheState.ERROR.name().equals(status) || CacheState.CANCELLED.name().equals(status))
		{
			Toast.makeText(theAudio, CacheState.ERROR.name().equals(status) ?
					R.string.download_failed : R.string.download_cancelled, Toast.LENGTH_LONG).show();
		}
	}
}
