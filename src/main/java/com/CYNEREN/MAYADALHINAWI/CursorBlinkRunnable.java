package com.CYNEREN.MAYADALHINAWI;

/**
 * Blinks the time label on each run.
 */
final class CursorBlinkRunnable implements Runnable {

    final Audio145968 audio;

    CursorBlinkRunnable(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.stopRequested) {
                // 0 is VISIBLE and 4 is INVISIBLE. INVISIBLE keeps the label's layout space, so
                // nothing shifts while it blinks.
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.stopRequested = !audio.stopRequested;
        }
    }
}
