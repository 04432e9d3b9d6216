/*
 * Clears showingTrackInfo on Audio145968 when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissFlagCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {

    final Audio145968 audio;

    DismissFlagCancelListenerAlt(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }
}
