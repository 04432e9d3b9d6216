/*
 * Clears showingTrackInfo on Audio145967 when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements android.content.DialogInterface.OnCancelListener {

    final Audio145967 audio;

    DismissFlagCancelListener(Audio145967 audio1) {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }
}
