/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts between onStart and onStop;
 * onReceive reads the action and changes nothing in either case.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145934$SetRingtoneReceiver extends BroadcastReceiver {
    
    /**
     * Kept like the other receivers' activity field, but onReceive never reads it.
     */
    final Audio145934 activity;
    
    public Audio145934$SetRingtoneReceiver(Audio145934 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        // Both broadcasts are received without further action.
        if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
        }
    }
}
