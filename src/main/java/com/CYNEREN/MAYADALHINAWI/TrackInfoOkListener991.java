package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer showing.
 */
final class TrackInfoOkListener991 implements DialogInterface.OnClickListener {
    final Audio145991 activity;

    TrackInfoOkListener991(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
