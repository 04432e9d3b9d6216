/*
 * A click on any button of the attached dialog clears showingTrackInfo; which button was pressed
 * is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio145989 activity;

    ResetFlagClickListener(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
