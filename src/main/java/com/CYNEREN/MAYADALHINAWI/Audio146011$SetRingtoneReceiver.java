package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the background service after the selected track
 * has been set as the device ringtone
 */
 public class Audio146011$SetRingtoneReceiver extends BroadcastReceiver {

		/**
		 * The activity this receiver was created for. It listens for RINGTONE_SET and ERROR from
		 * onStart until onStop.
		 */
		final Audio146011 audio;

		public Audio146011$SetRingtoneReceiver(final Audio146011 audioActivity) {
			audio = audioActivity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action)) {
			}
		}
}
