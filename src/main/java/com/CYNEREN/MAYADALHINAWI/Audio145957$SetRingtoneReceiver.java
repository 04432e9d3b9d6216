/*
 * Listens, between the activity's onStart and onStop, for the ringtone service's success and error
 * broadcasts that setAsRingtone leads to, and changes no state for either action.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145957$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio145957 activity;


    public Audio145957$SetRingtoneReceiver(Audio145957 activity)
    {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
