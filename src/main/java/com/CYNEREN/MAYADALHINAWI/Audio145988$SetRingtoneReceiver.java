/*
 * Takes SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop; it compares the action against both names.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145988$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145988 activity;

		public Audio145988$SetRingtoneReceiver(Audio145988 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
