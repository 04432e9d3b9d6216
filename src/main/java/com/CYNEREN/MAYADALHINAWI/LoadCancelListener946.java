/*
 * When the loading dialog is cancelled, stops the pending trackInfoTask with cancel(true), forgets
 * its item and closes dialog 3. If no task is pending, cancelling does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LoadCancelListener946 implements DialogInterface.OnCancelListener {
        final Audio145946 activity;

        LoadCancelListener946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (activity.trackInfoTask != null) {
                activity.trackInfoTask.cancel(true);
                activity.trackInfoTask = null;
                activity.pendingTrackInfoItem = null;
                activity.removeDialog(3);
            }
        }
    }
