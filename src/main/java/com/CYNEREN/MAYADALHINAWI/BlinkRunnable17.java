package com.CYNEREN.MAYADALHINAWI;

final class BlinkRunnable17 implements Runnable {

    BlinkRunnable17(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its layout space while
            // hidden. Each run flips the flag for the next one.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio145951 audio;
}
