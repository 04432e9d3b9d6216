/*
 * Marks track info as no longer showing when the dialog it listens to is cancelled, by clearing
 * showingTrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener {

    CancelFlagListener(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Audio145953 activity;
}
