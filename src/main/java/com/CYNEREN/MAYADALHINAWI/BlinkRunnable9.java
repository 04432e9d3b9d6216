package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable9
implements Runnable {
    final Audio145911 owner;

    BlinkRunnable9(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void run() {
        if (this.owner.currentTimeView == null) {
            return;
        }
        // Each run flips the label between VISIBLE and INVISIBLE, which keeps its layout
        // space, so repeated runs blink it.
        if (this.owner.trackInfoPending) {
            this.owner.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.owner.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.owner.trackInfoPending = !this.owner.trackInfoPending;
    }
}
