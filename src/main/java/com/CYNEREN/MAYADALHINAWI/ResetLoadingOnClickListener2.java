/*
 * Any button press on its dialog sets Audio145954's showingTrackInfo to false; the which argument
 * is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio145954 activity;

    ResetLoadingOnClickListener2(Audio145954 audio145954) {
        this.activity = audio145954;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
