/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * neither branch changes anything in the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146006$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146006 activity;
    
    public Audio146006$SetRingtoneReceiver(Audio146006 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
