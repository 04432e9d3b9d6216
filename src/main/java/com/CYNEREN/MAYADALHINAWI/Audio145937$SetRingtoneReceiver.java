/*
 * Matches the ringtone service's two result broadcasts, RINGTONE_SET and ERROR, by action, for the
 * activity that registers it in onStart.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145937$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145937 activity;

    public Audio145937$SetRingtoneReceiver(Audio145937 act) {
        super();
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
