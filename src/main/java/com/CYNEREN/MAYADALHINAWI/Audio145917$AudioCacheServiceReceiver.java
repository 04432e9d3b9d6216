package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts; onReceive takes no action on any of them.
 */
public class Audio145917$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio145917 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here.
    }

}
