/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * creates and registers it in onStart and unregisters it in onStop; onReceive only reads and
 * compares the action.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145996$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145996 activity;

    public Audio145996$SetRingtoneReceiver(Audio145996 activity) {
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
