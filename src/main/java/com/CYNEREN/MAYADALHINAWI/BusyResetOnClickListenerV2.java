/*
 * Resets showingTrackInfo on the owning Audio145920 to false when any button of the attached
 * dialog is clicked, whatever its index.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class BusyResetOnClickListenerV2 implements DialogInterface.OnClickListener {
    final Audio145920 activity;

    BusyResetOnClickListenerV2(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
