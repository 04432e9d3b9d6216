package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache-service broadcasts; its activity field is set by no constructor.
 */
public class Audio145957$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio145957 activity;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts are ignored.
    }

}
