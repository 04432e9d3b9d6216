/*
 * Registered for the set-ringtone service's RINGTONE_SET and ERROR actions on behalf of an
 * Audio145909 activity; both actions are matched and then dropped, so neither changes any state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145909$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145909 activity;
    
    public Audio145909$SetRingtoneReceiver(Audio145909 _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent _intent) {
        String action = _intent.getAction();
        // Neither result needs any handling here
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
        }
    }      
}
