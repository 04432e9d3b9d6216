package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver class that receives callbacks from AudioCacheService.
 */
public class Audio145999$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that uses the audio cache service.
     */
    Audio145999 activity;

    /**
     * Ignores every broadcast; nothing in this class sets the activity field.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Audio145999 activity = this.activity;
    }
}
