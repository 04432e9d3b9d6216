package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a back-reference to the list activity.
 */
public class Audio145912$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145912 activity;

    @Override
    public void onReceive(Context context, Intent aContext) {
        Audio145912 activity1 = this.activity;
    }
}
