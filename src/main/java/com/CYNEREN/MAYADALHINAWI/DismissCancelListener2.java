/*
 * Clears Audio145914's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the info is no longer treated as shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145914 audio;

    DismissCancelListener2(Audio145914 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
