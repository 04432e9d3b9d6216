/*
 * Marks track info as no longer showing when any dialog button is clicked; the button index is
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ClickFlagListener implements android.content.DialogInterface.OnClickListener {

    ClickFlagListener(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Audio145953 activity;
}
