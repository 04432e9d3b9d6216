/*
 * Clears the activity's showingTrackInfo flag on a click on any button of the dialog; the button
 * index is not checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetFlagDialogListener implements DialogInterface.OnClickListener {
    final Audio145990 activity;

    ResetFlagDialogListener(Audio145990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
