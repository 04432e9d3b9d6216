package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Closes Audio145930's track-info dialog from its button.
 */
final class OkListener implements DialogInterface.OnClickListener {

    final Audio145930 activity;

    OkListener(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which button was pressed is ignored.
        activity.showingTrackInfo = false;
    }
}
