/*
 * Holds the Audio145946 given at construction, and each click on its dialog sets that activity's
 * showingTrackInfo flag to false.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo. The which value is ignored.
 */
final class DialogClickListener946 implements DialogInterface.OnClickListener {
        final Audio145946 activity;

        DialogClickListener946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            activity.showingTrackInfo = false;
        }
    }
