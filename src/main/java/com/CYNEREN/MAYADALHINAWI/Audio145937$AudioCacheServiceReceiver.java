package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive takes no action for any broadcast it gets.
 */
public class Audio145937$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio145937 activity;

    @Override
    public void onReceive(Context context, Intent intent){
    }
}
