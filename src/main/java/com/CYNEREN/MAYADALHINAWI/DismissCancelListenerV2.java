/*
 * Resets Audio145915's showingTrackInfo flag to false when the dialog this listener belongs to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio145915 audio;

    DismissCancelListenerV2(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
