package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only calls isCacheRefreshEnabled, which always returns false.
 */
public class Audio145996$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145996 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio145996.isCacheRefreshEnabled();
    }
}
