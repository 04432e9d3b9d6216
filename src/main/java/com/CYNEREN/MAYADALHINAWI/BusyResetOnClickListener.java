/*
 * Clears showingTrackInfo on the owning Audio145918 when any button of the attached dialog is
 * clicked; the button index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class BusyResetOnClickListener implements DialogInterface.OnClickListener {
    final Audio145918 activity;

    BusyResetOnClickListener(Audio145918 audio145918) {
        this.activity = audio145918;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
