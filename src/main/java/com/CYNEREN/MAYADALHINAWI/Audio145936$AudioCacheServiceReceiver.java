package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action on any broadcast it gets.
 */
public class Audio145936$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145936 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
