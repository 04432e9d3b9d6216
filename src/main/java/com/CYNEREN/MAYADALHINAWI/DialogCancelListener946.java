/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener946 implements DialogInterface.OnCancelListener {
        final Audio145946 activity;

        DialogCancelListener946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }
