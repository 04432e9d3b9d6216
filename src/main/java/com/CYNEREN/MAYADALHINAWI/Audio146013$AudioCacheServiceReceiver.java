package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered by onStart, which registers only the other three receivers.
 */
public class Audio146013$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146013 activity;

    public Audio146013$AudioCacheServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
