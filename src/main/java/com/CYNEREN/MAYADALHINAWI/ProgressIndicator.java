package com.CYNEREN.MAYADALHINAWI;

import android.os.Handler;

/**
 * Blinks a screen's elapsed-time label while playback is paused, by running the screen's blink
 * runnable every half second until stopped.
 */
final class ProgressIndicator {
    private static final long BLINK_INTERVAL = 500L;

    private final Handler handler = new Handler();
    private final Runnable blink;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    };

    ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    /**
     * Starts blinking; a blink already running starts over.
     */
    void startBlinking() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Stops blinking. The caller makes the label visible again.
     */
    void stopBlinking() {
        handler.removeCallbacks(tick);
    }
}
