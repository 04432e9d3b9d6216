/*
 * Each run flips the visibility of the current-time label of Audio145968 once, so repeated runs
 * make it blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class CursorBlinkRunnable implements Runnable {

    final Audio145968 audio;

    CursorBlinkRunnable(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void run() {
        // stopRequested serves as the blink phase. When it is true the label is shown, and the
        // flip makes the next run hide it.
        if (audio.currentTimeView != null) {
            if (audio.stopRequested) {
                // INVISIBLE keeps the label's layout space, so
                // nothing shifts while it blinks.
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.stopRequested = !audio.stopRequested;
        }
    }
}
