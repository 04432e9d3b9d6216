/*
 * Clears showingTrackInfo whichever button value arrives; Audio145908's cancel listener clears the
 * same flag, so both ways of closing agree.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Closes Audio145908's track-info dialog from its button.
 */
final class TrackInfoOkListener908 implements DialogInterface.OnClickListener {

    final Audio145908 activity;

    TrackInfoOkListener908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
