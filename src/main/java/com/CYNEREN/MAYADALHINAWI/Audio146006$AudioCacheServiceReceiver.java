package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts.
 */
public class Audio146006$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146006 activity;

    /**
     * Takes no action for any broadcast; the activity and its views are left unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio146006.debugCache();
    }
}
