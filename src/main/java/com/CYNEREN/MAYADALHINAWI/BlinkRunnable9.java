package com.CYNEREN.MAYADALHINAWI;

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
        // Each run flips the label between VISIBLE (0) and INVISIBLE (4), which keeps its layout
        // space, so repeated runs blink it.
        if (this.owner.trackInfoPending) {
            this.owner.currentTimeView.setVisibility(0);
        } else {
            this.owner.currentTimeView.setVisibility(4);
        }
        this.owner.trackInfoPending = !this.owner.trackInfoPending;
    }
}
