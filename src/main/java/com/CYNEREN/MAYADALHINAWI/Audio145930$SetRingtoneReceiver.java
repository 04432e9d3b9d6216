/*
 * Receiver that onStart registers for the ringtone service's RINGTONE_SET and ERROR broadcasts and
 * onStop unregisters. The constructor keeps the activity, and onReceive only compares the action
 * with those two names.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145930$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio145930 activity;

    public Audio145930$SetRingtoneReceiver(Audio145930 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
        }
    }
}
