/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for Audio145912, which
 * registers it in onStart and unregisters it in onStop; onReceive reads the intent's action and
 * compares it against those two names.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145912$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145912 activity;

    public Audio145912$SetRingtoneReceiver(Audio145912 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context rawContent, Intent intent) {
        String action = intent.getAction();
        if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
        }
    }
}
