package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145998$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The activity that requested the ringtone.
     */
    final Audio145998 activity;

    /**
     * Initializes the instance.
     * @param activity the parent activity.
     */
    public Audio145998$SetRingtoneReceiver(Audio145998 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Both the set result and the error are received and ignored. Any feedback comes from the
     * checks in setRingtone, made before the request is sent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        /* Get the received action. */
        final String action = intent.getAction();
        if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
