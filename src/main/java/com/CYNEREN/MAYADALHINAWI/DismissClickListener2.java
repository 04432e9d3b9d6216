/*
 * Clears Audio145914's showingTrackInfo flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio145914 audio;

    DismissClickListener2(Audio145914 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
