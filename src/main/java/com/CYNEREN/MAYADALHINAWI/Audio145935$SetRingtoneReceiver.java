/*
 * Listens for the set-ringtone service's result broadcasts on behalf of the playlist screen, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR. onReceive reads the action but changes nothing for
 * either.
 */
public class Audio145935$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Held from construction. onReceive does not read it.
     */
    final Audio145935 activity;
    
    public Audio145935$SetRingtoneReceiver(Audio145935 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
        }
    }
}
