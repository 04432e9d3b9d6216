/*
 * Clears showingTrackInfo when Audio145908's track-info dialog is cancelled, the same flag its OK
 * button listener clears.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Notes that Audio145908's track-info dialog was cancelled.
 */
final class TrackInfoCancelListener908 implements DialogInterface.OnCancelListener {

    final Audio145908 activity;

    TrackInfoCancelListener908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
