package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145989's elapsed-time label while playback is paused; the ProgressIndicator runs it.
 */
final class ProgressCallback989 implements Runnable {
    final Audio145989 activity;

    ProgressCallback989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run flips the label between shown and hidden; hidden keeps its layout space.
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.currentTimeView.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
