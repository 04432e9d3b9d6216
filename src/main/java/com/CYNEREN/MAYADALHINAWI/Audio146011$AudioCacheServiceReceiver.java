package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service
 */
public class Audio146011$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
    * Main activity associated with this receiver
    */
    Audio146011 audio;

    /**
    * Invoked when a broadcast is received
    *
    * @param context the context in which the receiver is running
    * @param intent the intent used to call the receiver
    */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
