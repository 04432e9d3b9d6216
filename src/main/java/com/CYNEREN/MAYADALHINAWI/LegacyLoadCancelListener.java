/*
 * When the loading dialog is cancelled, stops the pending metadataTask with cancel(true), forgets
 * its item and closes dialog 3. If no task is pending, cancelling does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LegacyLoadCancelListener implements DialogInterface.OnCancelListener {
        final Audio145943 activity;

        LegacyLoadCancelListener(Audio145943 audio) {
            this.activity = audio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (activity.metadataTask != null) {
                activity.metadataTask.cancel(true);
                activity.metadataTask = null;
                activity.trackInfoItem = null;
                activity.removeDialog(3);
            }
        }
    }
