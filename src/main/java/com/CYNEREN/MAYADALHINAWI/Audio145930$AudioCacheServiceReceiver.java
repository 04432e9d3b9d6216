package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache-service broadcast receiver that holds a reference to the activity.
 */
public class Audio145930$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio145930 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio145930 outerActivity = activity;
        Audio145930.access$4800();
    }
}
