/*
 * Listens for the ringtone service's set and error broadcasts for the activity, which registers it
 * in onStart and unregisters it in onStop. It keeps the activity given at construction and only
 * compares the incoming action.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145954$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145954 activity;

    public Audio145954$SetRingtoneReceiver(Audio145954 activity) {
        super();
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
