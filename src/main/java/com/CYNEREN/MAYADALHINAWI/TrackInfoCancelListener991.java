package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog cancelled: the dialog is no longer showing.
 */
final class TrackInfoCancelListener991 implements DialogInterface.OnCancelListener {
    final Audio145991 activity;

    TrackInfoCancelListener991(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
