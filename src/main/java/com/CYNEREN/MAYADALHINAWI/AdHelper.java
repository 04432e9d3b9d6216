package com.CYNEREN.MAYADALHINAWI;

/**
 * Keeps the interstitial and the start that waits for it to close. The ad stand-in loads none, so
 * every start runs at once.
 */
final class AdHelper {
    /** The interstitial the ad service loaded; null while there is none. */
    Object interstitial;
    private Runnable waitingStart;

    /** Runs the start now when no interstitial is up, else when it closes or fails. */
    final void runAfterAd(Runnable start) {
        if (interstitial == null) {
            start.run();
        } else {
            waitingStart = start;
        }
    }

    final void onLoadFinished() {
        // Nothing waits on the load itself; a waiting start goes on at close or failure.
    }

    final void onLoadFailed() {
        runWaitingStart();
    }

    final void onInterstitialClosed() {
        runWaitingStart();
    }

    private void runWaitingStart() {
        Runnable start = waitingStart;
        waitingStart = null;
        if (start != null) {
            start.run();
        }
    }
}
