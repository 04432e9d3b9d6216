package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

    BlinkRunnable17(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // View.INVISIBLE keeps the label's layout space while hidden. Each run flips the flag for the next one.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio145951 audio;
}
