/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts between onStart, which
 * registers it, and onStop, which unregisters it; the action is read but makes no visible change.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145992$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145992 audio;

	public Audio145992$SetRingtoneReceiver(Audio145992 audio) {
		this.audio = audio;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // neither result is reported to the user
        if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
        }
    }
}
