/*
 * Clears showingTrackInfo on the Audio145943 activity when the dialog this listener is attached to
 * is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LegacyDialogCancelListener implements DialogInterface.OnCancelListener {
        final Audio145943 activity;

        LegacyDialogCancelListener(Audio145943 audio) {
            this.activity = audio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }
