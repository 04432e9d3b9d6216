/*
 * Clears showingTrackInfo on the Audio145943 activity on any button click, whatever the value of
 * which.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LegacyDialogClickListener implements DialogInterface.OnClickListener {
        final Audio145943 activity;

        LegacyDialogClickListener(Audio145943 audio) {
            this.activity = audio;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            activity.showingTrackInfo = false;
        }
    }
