package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts, and its onReceive changes nothing in the activity.
 */
public class Audio145954$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145954 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio145954.logsCache();
    }
}
