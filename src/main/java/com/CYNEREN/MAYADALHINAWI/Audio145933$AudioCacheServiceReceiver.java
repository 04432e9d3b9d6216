package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Nothing here sets the activity field, and every broadcast is ignored.
 */
public class Audio145933$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio145933 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
