package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** SetRingtoneService will return either the ringtone or an error. */
public class Audio145917$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio145917 activity;

    public Audio145917$SetRingtoneReceiver(Audio145917 audio145917) {
        super();
        activity = audio145917;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions the activity registers for arrive here. Neither changes the UI, so a
        // ringtone result shows nothing on screen.
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {  // NON-NLS
            // nothing to do yet
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {  // NON-NLS
            // nothing to do yet
        }
    }
}
